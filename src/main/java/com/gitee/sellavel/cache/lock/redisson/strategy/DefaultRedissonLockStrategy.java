/*
 * Supplies lock keys to the Redisson lock strategy, taken from the annotation's SpEL or a default
 * key for the method.
 */
package com.gitee.sellavel.cache.lock.redisson.strategy;

import com.gitee.sellavel.cache.lock.redisson.annotation.RedissonLock;
import com.gitee.sellavel.cache.utils.GenerateKeyUtil;
import com.gitee.sellavel.core.utils.OptionalUtil;

import java.util.function.BiFunction;

import org.aspectj.lang.ProceedingJoinPoint;
import org.redisson.api.RedissonClient;

public class DefaultRedissonLockStrategy extends AbstractRedissonLockStrategy {

    /**
     * The keySpEL is evaluated when OptionalUtil yields it under its String::isBlank test;
     * otherwise GenerateKeyUtil.defaultKey derives a key from the join point. Unlike the
     * rate-limit key, no URI is prepended and nothing is hashed.
     */
    private static final BiFunction<ProceedingJoinPoint, RedissonLock, String> GENERATE_KEY = (point, annotation) -> OptionalUtil.ofNullable(annotation.keySpEL(), String::isBlank)
            .map(keySpEL -> GenerateKeyUtil.generateKeyBySpEL(point, keySpEL))
            .orElseGet(() -> GenerateKeyUtil.defaultKey(point));


    public DefaultRedissonLockStrategy(RedissonClient redissonClient) {
        super(redissonClient);
    }

    @Override
    protected String generateKey(ProceedingJoinPoint point, RedissonLock redissonLock) {
        return GENERATE_KEY.apply(point, redissonLock);
    }

}
