package com.gitee.sellavel.cache.lock.redisson.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

import org.intellij.lang.annotations.Language;

/**
 * 分布式排他锁
 *
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface RedissonLock {

    /**
     * 加锁前缀
     *
     * @return 前缀
     */
    String keyPrefix();

    /**
     * 加锁SPEL表达式
     *
     * @return 表达式
     */
    @Language("SpEL")
    String keySpEL() default "";

    /**
     * 等待加锁的时间，大于0时按该时间等待加锁，否则立即尝试加锁
     *
     * @return 等待时间
     */
    int timeout() default 0;

    /**
     * 超时计算时间识别
     *
     * @return 时间颗粒单位
     */
    TimeUnit timeUnit() default TimeUnit.SECONDS;

    /**
     * 异步加锁
     *
     * @return boolean  true 表示异步等待锁
     */
    boolean async() default false;
}
