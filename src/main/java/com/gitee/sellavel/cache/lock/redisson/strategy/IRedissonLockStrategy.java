package com.gitee.sellavel.cache.lock.redisson.strategy;

import com.gitee.sellavel.cache.lock.redisson.annotation.RedissonLock;

import org.aspectj.lang.ProceedingJoinPoint;

/**
 * Strategy for acquiring a Redisson lock around an advised method. Implementations own the lock's
 * release.
 */
public interface IRedissonLockStrategy {

    /**
     * 尝试对切点的具体方法加锁
     * <p>
     * 需要注意：
     * <ul>
     *     <li>实现类中需要注意完成锁的释放问题</li>
     * </ul>
     * <p>
     *
     * @param point        切点
     * @param redissonLock 注解
     * @return boolean 锁状态
     * @throws InterruptedException 异常
     */
    boolean tryLock(ProceedingJoinPoint point, RedissonLock redissonLock) throws InterruptedException;
}
