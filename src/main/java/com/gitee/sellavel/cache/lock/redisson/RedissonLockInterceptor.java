/*
 * Around advice that asks IRedissonLockStrategy to take a lock for a call carrying RedissonLock,
 * and runs the target only when the strategy reports success.
 */
package com.gitee.sellavel.cache.lock.redisson;

import com.gitee.sellavel.cache.lock.redisson.annotation.RedissonLock;
import com.gitee.sellavel.cache.lock.redisson.strategy.IRedissonLockStrategy;
import com.gitee.sellavel.core.exception.TryLockInterruptedException;

import java.util.Objects;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Aspect
public class RedissonLockInterceptor {

    private static final Logger log = LoggerFactory.getLogger(RedissonLockInterceptor.class);

    private final IRedissonLockStrategy redissonLockStrategy;
    
    @Around("@within(redissonLock) || @annotation(redissonLock)")
    public Object around(ProceedingJoinPoint point, RedissonLock redissonLock) throws Throwable {
        // A bound RedissonLock goes through the strategy; without one the call simply proceeds
        // with its own arguments.
        if (Objects.nonNull(redissonLock)) {
            if (redissonLockStrategy.tryLock(point, redissonLock)) {
                // 获取锁成功, 则执行方法, 反之则抛出异常
                return point.proceed();
            } else {
                // A failed tryLock, including one whose wait ran out, surfaces as
                // TryLockInterruptedException and the target is never invoked.
                throw new TryLockInterruptedException("当前锁被占用");
            }
        }
        return point.proceed(point.getArgs());
    }

    public RedissonLockInterceptor(final IRedissonLockStrategy redissonLockStrategy) {
        this.redissonLockStrategy = redissonLockStrategy;
    }
}
