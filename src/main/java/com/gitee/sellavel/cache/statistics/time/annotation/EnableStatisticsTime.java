package com.gitee.sellavel.cache.statistics.time.annotation;

import com.gitee.sellavel.cache.statistics.time.config.StatisticsTimeConfiguration;
import com.gitee.sellavel.core.annotation.EnableUnionWebMvcConfigurer;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * 启用统计时间
 *
 */
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Import(StatisticsTimeConfiguration.class)
@EnableUnionWebMvcConfigurer
public @interface EnableStatisticsTime {
}
