/*
 * Auto-configuration that wires the rate-limit chain from a RedisTemplate<Object, Object> to
 * RedisRateLimitTemplate, then to the strategy, then to the aspect, and binds
 * AccessLimiterProperties under access.limiter.
 */
package com.gitee.sellavel.cache.limit.config;

import com.gitee.sellavel.cache.limit.LimitMethodInterceptor;
import com.gitee.sellavel.cache.limit.RedisRateLimitTemplate;
import com.gitee.sellavel.cache.limit.property.AccessLimiterProperties;
import com.gitee.sellavel.cache.limit.strategy.DefaultLimitMethodStrategy;
import com.gitee.sellavel.cache.limit.strategy.ILimitMethodStrategy;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.data.redis.core.RedisTemplate;

@AutoConfiguration
@EnableConfigurationProperties(AccessLimiterProperties.class)
public class LimitMethodStrategyConfig {
    /**
     * Backs off when the application defines its own ILimitMethodStrategy, which then receives the
     * aspect's limited calls.
     */
    @Bean
    @ConditionalOnMissingBean
    public ILimitMethodStrategy limitMethodStrategy(RedisRateLimitTemplate redisRateLimitTemplate) {
        return new DefaultLimitMethodStrategy(redisRateLimitTemplate);
    }

    /**
     * Also replaceable; the default strategy is built on whichever template bean is present.
     */
    @Bean
    @ConditionalOnMissingBean
    public RedisRateLimitTemplate redisRateLimitTemplate(RedisTemplate<Object, Object> redisTemplate) {
        return new RedisRateLimitTemplate(redisTemplate);
    }

    /**
     * Not conditional, so the aspect bean is created whenever this configuration applies.
     */
    @Bean
    public LimitMethodInterceptor limitMethodInterceptor(ILimitMethodStrategy limitMethodStrategy) {
        return new LimitMethodInterceptor(limitMethodStrategy);
    }
}
