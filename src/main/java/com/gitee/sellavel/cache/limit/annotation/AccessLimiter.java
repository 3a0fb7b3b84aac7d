/*
 * Runtime method annotation read by the aspect; unless limit is set true, the default, the
 * annotated call proceeds with no limiting.
 */
package com.gitee.sellavel.cache.limit.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.intellij.lang.annotations.Language;

/**
 * 基于 AOP 的自定义限流注解
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface AccessLimiter {

    /**
     * 是否开启限流
     */
    boolean limit() default false;

    int expire() default 500;

    int permits() default 1;

    // Has no default, so every use of the annotation must give a value.
    String keyPrefix();

    String msg() default "当前请求太频繁，稍后再试";

    @Language("SpEL")
    String keySpEL() default "";

    boolean throwException() default true;

    @Language("SpEL")
    String resultExpression() default "";
}
