/*
 * Contract for rate-limit strategies: limit wraps a join point and returns its result or throws.
 * Extending ApplicationContextAware makes Spring pass the context in.
 */
package com.gitee.sellavel.cache.limit.strategy;

import org.aspectj.lang.ProceedingJoinPoint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContextAware;

/**
 * 限流方法接口
 *
 */
public interface ILimitMethodStrategy extends ApplicationContextAware {

    Logger log = LoggerFactory.getLogger(ILimitMethodStrategy.class);

    /**
     * 方法限流
     *
     * @param point 切点
     * @return 实际返回的值或异常
     * @throws Throwable 业务异常
     */
    Object limit(ProceedingJoinPoint point) throws Throwable;

}
