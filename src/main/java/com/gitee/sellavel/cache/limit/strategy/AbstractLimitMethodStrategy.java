/*
 * Runs the shared rate-limit flow around an intercepted call. It reads the AccessLimiter
 * annotation and resolves the key prefix, permit count and expiry from the annotation and the
 * AccessLimiterProperties bean. It then builds the full key and asks the subclass whether the call
 * is over its limit, and either proceeds or produces the error outcome. setApplicationContext must
 * run first, because limit and the error paths read the properties, enable flag and bean resolver
 * it stores.
 */
package com.gitee.sellavel.cache.limit.strategy;

import com.gitee.sellavel.cache.limit.annotation.AccessLimiter;
import com.gitee.sellavel.cache.limit.property.AccessLimiterProperties;
import com.gitee.sellavel.cache.utils.AopInterceptorUtil;
import com.gitee.sellavel.core.exception.UnionCacheException;
import com.gitee.sellavel.core.utils.OptionalUtil;
import com.gitee.sellavel.core.utils.StringFormatUtil;

import org.aspectj.lang.ProceedingJoinPoint;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.expression.BeanFactoryResolver;
import org.springframework.lang.NonNull;
import org.springframework.util.Assert;

/**
 * 限流策略抽象实现
 *
 */
public abstract class AbstractLimitMethodStrategy implements ILimitMethodStrategy {

    protected ApplicationContext applicationContext;
    /**
     * Built from the context so that result expressions evaluated in onErrorResult can refer to
     * beans.
     */
    protected BeanFactoryResolver beanResolver;
    private AccessLimiterProperties accessLimiterProperties;
    /**
     * Enable flag cached once and passed to every OptionalUtil lookup that chooses between
     * configured and annotation values.
     */
    private Boolean enableProperty;

    @Override
    public void setApplicationContext(@NonNull ApplicationContext applicationContext) throws BeansException {
        Assert.notNull(applicationContext, "applicationContext must not null");
        this.applicationContext = applicationContext;
        beanResolver = new BeanFactoryResolver(applicationContext);
        // getBean throws if the context has no AccessLimiterProperties bean, so that bean is a
        // precondition for every strategy.
        this.accessLimiterProperties = applicationContext.getBean(AccessLimiterProperties.class);
        this.enableProperty = accessLimiterProperties.getEnable();
    }

    /**
     * Returns true when the call must be rejected; key already carries the prefix, and permits and
     * expireTime are the values resolved in limit.
     */
    protected abstract Boolean notAllow(String key, int permits, long expireTime);

    @Override
    public Object limit(ProceedingJoinPoint point) throws Throwable {
        AccessLimiter limiter = AopInterceptorUtil.getAnnotation(point, AccessLimiter.class);

        // Each setting is chosen by OptionalUtil from the enable flag, the configured value and
        // the annotation value; the prefix is then normalised by endColon before the key part is
        // appended.
        String keyPrefix = OptionalUtil.getString(enableProperty, accessLimiterProperties.getKeyPrefix(), limiter.keyPrefix());
        keyPrefix = StringFormatUtil.endColon(keyPrefix);
        // The i > 0 test passed with permits and expire lets OptionalUtil reject zero or negative
        // values.
        int permits = OptionalUtil.getTarget(enableProperty, accessLimiterProperties.getPermits(), limiter.permits(), i -> i > 0);
        long expireTime = OptionalUtil.getTarget(enableProperty, accessLimiterProperties.getExpire(), limiter.expire(), i -> i > 0);
        String key = keyPrefix + generateKey(point, limiter);

        // This log is the constant declared on ILimitMethodStrategy.
        log.info("访问频次限制key: {}", key);
        // 检查是否触发了限流
        if (notAllow(key, permits, expireTime)) {
            return onError(point, limiter);
        }
        return onSuccess(point, limiter);
    }

    protected abstract String generateKey(ProceedingJoinPoint point, AccessLimiter limiter) throws Throwable;

    protected Object onSuccess(ProceedingJoinPoint point, AccessLimiter limiter) throws Throwable {
        // Proceeds with the original arguments, so any exception from the target passes straight
        // to the caller.
        return point.proceed(point.getArgs());
    }

    protected Object onError(ProceedingJoinPoint point, AccessLimiter limiter) {
        // Whether a rejected call throws or returns a value is resolved the same way as the other
        // settings.
        Boolean throwException = OptionalUtil.getBoolean(enableProperty, accessLimiterProperties.getThrowException(), limiter.throwException());
        if (throwException) {
            return onErrorThrow(point, limiter);
        } else {
            return onErrorResult(point, limiter);
        }
    }

    protected Object onErrorThrow(ProceedingJoinPoint point, AccessLimiter limiter) {
        String msg = OptionalUtil.getString(enableProperty, accessLimiterProperties.getMsg(), limiter.msg());
        // The chosen message travels in UnionCacheException, so in this mode a rejected call ends
        // with an exception and the declared Object return is never reached.
        throw new UnionCacheException(msg);
    }

    protected Object onErrorResult(ProceedingJoinPoint point, AccessLimiter limiter) {
        String resultExpression = OptionalUtil.getString(enableProperty, accessLimiterProperties.getResultExpression(), limiter.resultExpression());
        // AopInterceptorUtil evaluates the expression with the bean resolver and is given a
        // DefaultResult holding a fixed message as the fallback value.
        return AopInterceptorUtil.commonResultOrDefault(point, resultExpression, beanResolver, new DefaultResult("频次限制异常默认返回"));
    }

    /**
     * 默认返回对象
     *
     */
    private record DefaultResult(String result) {
    }
}
