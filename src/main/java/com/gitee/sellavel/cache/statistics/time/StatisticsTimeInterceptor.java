package com.gitee.sellavel.cache.statistics.time;

import com.gitee.sellavel.cache.statistics.time.annotation.StatisticsTime;
import com.gitee.sellavel.cache.statistics.time.strategy.IStatisticsTimeStrategy;

import lombok.AllArgsConstructor;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 统计时间 切面
 *
 */
@Aspect
@AllArgsConstructor
public class StatisticsTimeInterceptor {

    private static final Logger log = LoggerFactory.getLogger(StatisticsTimeInterceptor.class);

    private final IStatisticsTimeStrategy statisticsTimeStrategy;

    @Around("@within(statisticsTime)" +
            "|| @annotation(statisticsTime)")
    public Object around(ProceedingJoinPoint point,
                         StatisticsTime statisticsTime) throws Throwable {
        // Times the call and pushes one record under the trace key; when the strategy throws, the
        // exception passes through after the records pushed so far are shown and deleted.
        try {
            return statisticsTimeStrategy.statisticsTime(point, statisticsTime);
        } finally {
            // With isEnd false, records stay in Redis so a later annotated method on the same trace
            // can print all of them together.
            if (statisticsTime.isEnd()) {
                statisticsTimeStrategy.showTimeValue(point, statisticsTime);
            }
        }
    }

}
