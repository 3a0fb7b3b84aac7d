package com.gitee.sellavel.cache.lock.redisson.annotation;

import com.gitee.sellavel.cache.lock.redisson.config.RedissonLockConfiguration;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * @see RedissonLock
 *
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Import(RedissonLockConfiguration.class)
public @interface EnableRedissonLock {
}
