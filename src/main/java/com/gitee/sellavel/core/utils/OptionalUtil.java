package com.gitee.sellavel.core.utils;

import cn.hutool.core.util.StrUtil;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

/**
 * Optional 辅助类
 *
 */
public class OptionalUtil {

    /**
     * 值为 null 或满足 emptyWhen 时返回 Optional.empty()
     *
     * @param value     值
     * @param emptyWhen 视为空的条件
     * @param <T>       类型
     * @return Optional
     */
    public static <T> Optional<T> ofNullable(T value, Predicate<? super T> emptyWhen) {
        // emptyWhen is called only on non-null values, so it needs no null check. For example,
        // ofNullable("", String::isEmpty) is empty.
        return Objects.isNull(value) || emptyWhen.test(value) ? Optional.empty() : Optional.of(value);
    }

    /**
     * 启用配置且配置值非 null 并被接受时取配置值，否则取注解值
     *
     * @param enable          是否启用配置
     * @param property        配置值
     * @param annotationValue 注解值
     * @param accept          配置值的接受条件
     * @param <T>             类型
     * @return 目标值
     */
    public static <T> T getTarget(Boolean enable, T property, T annotationValue, Predicate<? super T> accept) {
        // A null enable counts as off, and accept only sees non-null properties. For example,
        // getTarget(true, 0, 2, p -> p > 0) gives 2.
        return Boolean.TRUE.equals(enable) && Objects.nonNull(property) && accept.test(property) ? property : annotationValue;
    }

    public static String getString(Boolean enable, String property, String annotationValue) {
        // A blank property falls back to the annotation value.
        return getTarget(enable, property, annotationValue, StrUtil::isNotBlank);
    }

    public static Boolean getBoolean(Boolean enable, Boolean property, Boolean annotationValue) {
        // Any non-null property wins when enabled, including false.
        return getTarget(enable, property, annotationValue, value -> true);
    }
}
