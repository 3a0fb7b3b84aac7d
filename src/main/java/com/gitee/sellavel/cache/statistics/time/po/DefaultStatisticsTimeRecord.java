package com.gitee.sellavel.cache.statistics.time.po;

/**
 * 默认 统计时间 记录
 *
 * @param name 名称
 * @param time 时间 毫秒
 */
public record DefaultStatisticsTimeRecord(
        String name,
        Long time
) {
}
