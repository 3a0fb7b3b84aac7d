/*
 * Spring bean definitions, pulled in by the @Import on @EnableStatisticsTime, that wire the timing
 * aspect to a strategy and register the web interceptor whose trace id ends each key.
 */
package com.gitee.sellavel.cache.statistics.time.config;

import com.gitee.sellavel.cache.statistics.time.StatisticsTimeInterceptor;
import com.gitee.sellavel.cache.statistics.time.strategy.DefaultStatisticsTimeStrategy;
import com.gitee.sellavel.cache.statistics.time.strategy.IStatisticsTimeStrategy;
import com.gitee.sellavel.core.filter.TraceWebRequestInterceptor;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.data.redis.core.RedisTemplate;

/**
 * 统计时间 配置
 *
 */
public class StatisticsTimeConfiguration {

    @Bean
    public StatisticsTimeInterceptor statisticsTimeInterceptor(IStatisticsTimeStrategy statisticsTimeStrategy) {
        return new StatisticsTimeInterceptor(statisticsTimeStrategy);
    }


    /**
     * Backs off when the application defines its own IStatisticsTimeStrategy bean, so the aspect
     * above gets that one instead; the default needs a RedisTemplate<Object, Object> bean to
     * exist.
     */
    @Bean
    @ConditionalOnMissingBean
    public IStatisticsTimeStrategy statisticsTimeStrategy(RedisTemplate<Object, Object> redisTemplate) {
        return new DefaultStatisticsTimeStrategy(redisTemplate);
    }

    /**
     * Registered here so traceId is in MDC for request threads; without it every key
     * ends the same way.
     */
    @Bean
    public TraceWebRequestInterceptor traceWebRequestInterceptor() {
        return new TraceWebRequestInterceptor();
    }

}
