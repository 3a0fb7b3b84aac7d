package com.gitee.sellavel.cache.statistics.time.strategy;

import com.gitee.sellavel.cache.statistics.time.annotation.StatisticsTime;

import org.aspectj.lang.ProceedingJoinPoint;
import org.springframework.util.StopWatch;

/**
 * 抽象 统计时间 策略
 *
 */
public abstract class AbstractStatisticsTimeStrategy implements IStatisticsTimeStrategy {

    @Override
    public void showTimeValue(ProceedingJoinPoint point,
                              StatisticsTime statisticsTime) {
        // The key must match the one statisticsTime pushed to, so both use generateKey with the
        // same point and annotation.
        final String statisticsTimeKey = generateKey(point, statisticsTime);
        // Show before delete: reversing the order would always print an empty list.
        doShowAction(point, statisticsTimeKey);
        // Clearing the key means the next request with the same traceId starts a fresh list
        // instead of adding to old records.
        deleteKey(point, statisticsTimeKey);
    }

    /**
     * 生成键
     *
     * @param point          点
     * @param statisticsTime 注解
     * @return 键
     */
    protected abstract String generateKey(ProceedingJoinPoint point,
                                          StatisticsTime statisticsTime);

    /**
     * 生成值
     *
     * @param point          点
     * @param statisticsTime 注解
     * @param stopWatch      停表
     * @return 值 可保存的统计数据
     */
    protected abstract Object generateValue(ProceedingJoinPoint point,
                                            StatisticsTime statisticsTime,
                                            StopWatch stopWatch);

    /**
     * 展示统计时间
     *
     * @param point               点
     * @param statisticsTimeKey 统计时间键
     */
    protected abstract void doShowAction(ProceedingJoinPoint point,
                                         String statisticsTimeKey);

    /**
     * 删除键
     *
     * @param point             点
     * @param statisticsTimeKey 统计时间键
     */
    protected abstract void deleteKey(ProceedingJoinPoint point,
                                      String statisticsTimeKey);

}
