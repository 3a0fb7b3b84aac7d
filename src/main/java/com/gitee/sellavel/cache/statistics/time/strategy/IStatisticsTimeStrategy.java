package com.gitee.sellavel.cache.statistics.time.strategy;

import com.gitee.sellavel.cache.statistics.time.annotation.StatisticsTime;

import org.aspectj.lang.ProceedingJoinPoint;

/**
 * 统计时间 策略
 *
 */
public interface IStatisticsTimeStrategy {

    /**
     * 统计时间
     *
     * @param point          点
     * @param statisticsTime 统计时间
     * @return 方法运行结果
     */
    Object statisticsTime(ProceedingJoinPoint point,
                          StatisticsTime statisticsTime)
            throws Throwable;

    /**
     * 展示时间值<br/>
     * 在展示完成后 会移除相关键
     *
     * @param point          点
     * @param statisticsTime 统计时间
     */
    void showTimeValue(ProceedingJoinPoint point,
                       StatisticsTime statisticsTime);

}
