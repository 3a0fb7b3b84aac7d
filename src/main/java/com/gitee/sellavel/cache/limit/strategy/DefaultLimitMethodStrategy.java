/*
 * Fills the two abstract steps of the rate-limit flow with Redis-backed behaviour. Keys combine
 * the current request URI with a SpEL-derived or default method key, and are then hashed. The
 * limit check asks RedisRateLimitTemplate for a permit.
 */
package com.gitee.sellavel.cache.limit.strategy;

import cn.hutool.crypto.SecureUtil;

import com.gitee.sellavel.cache.limit.RedisRateLimitTemplate;
import com.gitee.sellavel.cache.limit.annotation.AccessLimiter;
import com.gitee.sellavel.cache.utils.GenerateKeyUtil;
import com.gitee.sellavel.core.utils.HttpServletUtil;
import com.gitee.sellavel.core.utils.OptionalUtil;

import java.util.function.BiFunction;

import org.aspectj.lang.ProceedingJoinPoint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 限流策略默认实现
 *
 */
public class DefaultLimitMethodStrategy extends AbstractLimitMethodStrategy {

    private static final Logger log = LoggerFactory.getLogger(DefaultLimitMethodStrategy.class);

    private final RedisRateLimitTemplate redisRateLimitTemplate;

    /**
     * When OptionalUtil yields the keySpEL under its String::isBlank test, the expression is
     * evaluated against the join point; otherwise GenerateKeyUtil.defaultKey builds the key.
     */
    private static final BiFunction<ProceedingJoinPoint, AccessLimiter, String> GENERATE_KEY = (point, limiter) ->
            OptionalUtil.ofNullable(limiter.keySpEL(), String::isBlank)
                    .map(keySpEL -> GenerateKeyUtil.generateKeyBySpEL(point, keySpEL))
                    .orElseGet(() -> GenerateKeyUtil.defaultKey(point));


    @Override
    protected String generateKey(ProceedingJoinPoint point, AccessLimiter limiter) throws Throwable {
        String url = HttpServletUtil.getRequestURI();
        // The URI comes first, so the same method reached through different request paths gets
        // separate keys.
        String sourceKey = url.concat(GENERATE_KEY.apply(point, limiter));
        // MD5 gives a fixed 32-character hex digest however long the URI and key are, so the final
        // key is the prefix, then "lock:", then that digest.
        return "lock:" + SecureUtil.md5(sourceKey);
    }

    @Override
    protected Boolean notAllow(String key, int permits, long expireTime) {
        // Rejection is the negation of acquiring: a false from acquireMilliSecond becomes true
        // here.
        return !redisRateLimitTemplate.acquireMilliSecond(key, permits, expireTime);
    }

    public DefaultLimitMethodStrategy(final RedisRateLimitTemplate redisRateLimitTemplate) {
        this.redisRateLimitTemplate = redisRateLimitTemplate;
    }
}
