/*
 * Around advice that binds the AccessLimiter on the called method or its type as limiter; with
 * limit set, the call goes to the injected strategy, otherwise the target runs directly with its
 * original arguments.
 */
package com.gitee.sellavel.cache.limit;

import com.gitee.sellavel.cache.limit.annotation.AccessLimiter;
import com.gitee.sellavel.cache.limit.strategy.ILimitMethodStrategy;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Aspect
public class LimitMethodInterceptor {
    private static final Logger log = LoggerFactory.getLogger(LimitMethodInterceptor.class);
    private final ILimitMethodStrategy limitMethodStrategy;

    @Around("@within(limiter) || @annotation(limiter)")
    public Object around(final ProceedingJoinPoint pjp, final AccessLimiter limiter) throws Throwable {

        if (limiter.limit()) {
            // The strategy receives the join point, and its return value is what the caller gets.
            return limitMethodStrategy.limit(pjp);
        } else {
            return pjp.proceed(pjp.getArgs());
        }
    }

    public LimitMethodInterceptor(final ILimitMethodStrategy limitMethodStrategy) {
        this.limitMethodStrategy = limitMethodStrategy;
    }
}
