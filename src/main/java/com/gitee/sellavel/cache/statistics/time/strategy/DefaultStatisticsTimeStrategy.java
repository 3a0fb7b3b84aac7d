/*
 * Times annotated methods and keeps the results in a Redis list per request trace, then prints and
 * clears that list. statisticsTime runs the target, measures it and left-pushes a name and
 * milliseconds record under the prefix plus the MDC traceId. showTimeValue, inherited and called
 * by the aspect only when isEnd is true, rebuilds the same key, logs every record as a table and
 * deletes the key. Nested calls on one thread share a list only when their prefixes match, so
 * inner methods marked isEnd=false accumulate until an outer one reports.
 */
package com.gitee.sellavel.cache.statistics.time.strategy;

import com.gitee.sellavel.cache.statistics.time.annotation.StatisticsTime;
import com.gitee.sellavel.cache.statistics.time.po.DefaultStatisticsTimeRecord;
import com.gitee.sellavel.cache.utils.AopInterceptorUtil;
import com.gitee.sellavel.core.utils.StringFormatUtil;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.aspectj.lang.ProceedingJoinPoint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.data.redis.core.ListOperations;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.util.StopWatch;

/**
 * 默认 统计时间 策略
 *
 */
@AllArgsConstructor
@Getter
public class DefaultStatisticsTimeStrategy extends AbstractStatisticsTimeStrategy {

    private static final Logger log = LoggerFactory.getLogger(DefaultStatisticsTimeStrategy.class);

    private final RedisTemplate<Object, Object> redisTemplate;

    private ListOperations<Object, Object> getOps() {
        return this.getRedisTemplate().opsForList();
    }

    @Override
    public Object statisticsTime(ProceedingJoinPoint point,
                                 StatisticsTime statisticsTime)
            throws Throwable {
        // Built before proceeding and rebuilt later by showTimeValue; both must see the same MDC
        // traceId, so they have to run on the same thread.
        final String statisticsTimeKey = generateKey(point, statisticsTime);
        final StopWatch stopWatch = new StopWatch(statisticsTimeKey);
        stopWatch.start();
        // If the target throws, the watch is never stopped and no record is pushed for this call.
        final Object proceed = point.proceed(point.getArgs());
        stopWatch.stop();
        final Object statisticsTimeObj = generateValue(point, statisticsTime, stopWatch);
        // leftPush puts the newest record at the head; an outer call finishes after its inner
        // calls, so its record ends up first in the list.
        this.getOps().leftPush(statisticsTimeKey, statisticsTimeObj);
        return proceed;
    }

    @Override
    protected String generateKey(ProceedingJoinPoint point,
                                 StatisticsTime statisticsTime) {
        final String prefix = StringFormatUtil.endColon(statisticsTime.prefix());
        return prefix + MDC.get("traceId");
    }

    @Override
    protected Object generateValue(ProceedingJoinPoint point,
                                   StatisticsTime statisticsTime,
                                   StopWatch stopWatch) {
        final String methodName = AopInterceptorUtil.obtainMethod(point).toString();
        return new DefaultStatisticsTimeRecord(
                methodName,
                stopWatch.getTotalTimeMillis()
        );
    }

    @Override
    protected void doShowAction(ProceedingJoinPoint point,
                                String statisticsTimeKey) {
        // The range 0 to -1 reads the whole list; a null result skips logging, while deleteKey
        // still runs afterwards.
        Optional.ofNullable(this.getOps().range(statisticsTimeKey, 0, -1))
                .ifPresent(values -> log.info("\n{}", statisticTimeToString(statisticsTimeKey, values)));
    }

    /**
     * 统计时间转化为暂时人可看见的格式
     *
     * @param statisticsTimeKey 统计时间键
     * @param values            统计时间的值
     * @return 字符串 转化表 表格
     */
    private String statisticTimeToString(String statisticsTimeKey,
                                         List<Object> values) {
        final StringBuilder sb = new StringBuilder();
        sb.append("-------------------------START-------------------------\n");
        sb.append(statisticsTimeKey).append("\n");
        sb.append("-------------------------------------------------------\n");
        sb.append("ms         %       Method Name               \n");
        final AtomicReference<Long> totalTime = new AtomicReference<>(0L);
        values.forEach(value -> {
            // Entries that don't come back from Redis as this record type are skipped.
            if (value instanceof DefaultStatisticsTimeRecord po) {
                final String name = po.name();
                final Long time = po.time();
                // Keeps the largest time rather than the sum, because nested timings overlap:
                // inner 30 ms and outer 100 ms give Total Time 100 ms.
                totalTime.set(Math.max(totalTime.get(), time));
                sb.append("-------------------------------------------------------\n");
                sb.append(time).append(" ms")
                        .append("  ")
                        .append(name).append("\n");
            }
        });
        sb.append("\rTotal Time ").append(totalTime.get()).append(" ms").append("\n");
        sb.append("--------------------------END--------------------------\n");
        return sb.toString();
    }

    @Override
    protected void deleteKey(ProceedingJoinPoint point,
                             String statisticsTimeKey) {
        this.getRedisTemplate().delete(statisticsTimeKey);
    }

}
