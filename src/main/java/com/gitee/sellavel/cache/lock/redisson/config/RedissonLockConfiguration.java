/*
 * Declares the lock beans brought in by the import on EnableRedissonLock. These are the aspect
 * and, unless the application already defines an IRedissonLockStrategy, a default strategy built
 * on the RedissonClient bean.
 */
package com.gitee.sellavel.cache.lock.redisson.config;

import com.gitee.sellavel.cache.lock.redisson.RedissonLockInterceptor;
import com.gitee.sellavel.cache.lock.redisson.strategy.DefaultRedissonLockStrategy;
import com.gitee.sellavel.cache.lock.redisson.strategy.IRedissonLockStrategy;

import org.redisson.api.RedissonClient;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;

public class RedissonLockConfiguration {

    @Bean
    public RedissonLockInterceptor redissonLockInterceptor(IRedissonLockStrategy redissonLockStrategy) {
        return new RedissonLockInterceptor(redissonLockStrategy);
    }
    
    @Bean
    @ConditionalOnMissingBean(IRedissonLockStrategy.class)
    public IRedissonLockStrategy defaultRedissonLockStrategy(RedissonClient redissonClient) {
        return new DefaultRedissonLockStrategy(redissonClient);
    }
}
