/*
 * Turns a RedissonLock annotation into a Redisson lock attempt. It builds the key from the
 * normalised prefix and the subclass key part, fetches the RLock for it, and tries it
 * synchronously or asynchronously. Both paths wait up to the timeout only when it is positive.
 * Subclasses supply only generateKey.
 */
package com.gitee.sellavel.cache.lock.redisson.strategy;

import com.gitee.sellavel.cache.lock.redisson.annotation.RedissonLock;
import com.gitee.sellavel.core.utils.StringFormatUtil;

import java.util.concurrent.TimeUnit;

import org.aspectj.lang.ProceedingJoinPoint;
import org.redisson.api.RFuture;
import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractRedissonLockStrategy implements IRedissonLockStrategy {

    private static final Logger log = LoggerFactory.getLogger(AbstractRedissonLockStrategy.class);

    protected final RedissonClient redissonClient;

    protected AbstractRedissonLockStrategy(RedissonClient redissonClient) {
        this.redissonClient = redissonClient;
    }

    @Override
    public boolean tryLock(ProceedingJoinPoint point, RedissonLock redissonLock) throws InterruptedException {
        String keyPrefix = StringFormatUtil.endColon(redissonLock.keyPrefix());
        String key = keyPrefix + generateKey(point, redissonLock);

        log.info("Redisson Lock Key: {}", key);

        RLock rLock = redissonClient.getLock(key);

        try {
            // In async mode the RFuture is joined, so this call still blocks until tryLockAsync
            // completes and yields its Boolean.
            return redissonLock.async() ? doTryLockAsync(rLock, redissonLock).toCompletableFuture().join() : doTryLock(rLock, redissonLock);
        } finally {
            // 只释放当前线程持有的锁
            if (rLock.isHeldByCurrentThread()) {
                rLock.unlock();
            }
        }
    }

    protected abstract String generateKey(ProceedingJoinPoint point, RedissonLock redissonLock);


    /**
     * A timeout of zero or less makes one immediate attempt; for example, timeout 3 with SECONDS
     * waits up to three seconds.
     */
    private boolean doTryLock(RLock rLock, RedissonLock redissonLock) throws InterruptedException {
        int timeout = redissonLock.timeout();
        if (timeout > 0) {
            TimeUnit timeUnit = redissonLock.timeUnit();
            return rLock.tryLock(timeout, timeUnit);
        } else {
            return rLock.tryLock();
        }
    }

    /**
     * Applies the same timeout rule as doTryLock, but returns the future instead of blocking.
     */
    private RFuture<Boolean> doTryLockAsync(RLock rLock, RedissonLock redissonLock) {
        int timeout = redissonLock.timeout();
        if (timeout > 0) {
            TimeUnit timeUnit = redissonLock.timeUnit();
            return rLock.tryLockAsync(timeout, timeUnit);
        } else {
            return rLock.tryLockAsync();
        }
    }
}
