package com.gitee.sellavel.cache.statistics.time.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 统计时间 缓存
 *
 */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface StatisticsTime {

    /**
     * 前缀
     *
     * @return 值
     */
    String prefix() default "statistics:time";

    /**
     * 是否结束统计并 显示
     *
     * @return 值
     */
    boolean isEnd() default true;


}
