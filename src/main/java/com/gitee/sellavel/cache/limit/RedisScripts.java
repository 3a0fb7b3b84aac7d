/*
 * Lua script texts held as constants; four of them check and change a value under KEYS[1] inside
 * one script, so no other Redis command runs between the read and the write.
 */
package com.gitee.sellavel.cache.limit;

import org.intellij.lang.annotations.Language;

public interface RedisScripts {

    @Language("Lua")
    String TIME_SCRIPT = """
            local key = KEYS[1]
            local limit = tonumber(ARGV[1])
            local time = tonumber(ARGV[2])
            local current = tonumber(redis.call('get', key) or 0)
            if current + 1 > limit then
                return false
            else
                redis.call('INCRBY', key, 1)
                if time > -1 then
                    redis.call('pexpire', key, time)
                end
                return true
            end
            """;
    /**
     * Admits a key once per lifetime: if it exists the result is false, otherwise it is set to 1
     * with an expiry in seconds from ARGV[1].
     */
    @Language("Lua")
    String PROMOTION_CODE_EXPIRE_SCRIPT = """
            local key = KEYS[1]
            local time = tonumber(ARGV[1])
            local exist = redis.call('exists', key)
            if exist == 1 then
                return false
            else
                redis.call('INCRBY', key, 1)
                if time > -1 then
                    redis.call('expire', key, time)
                end
                return true
            end""";

    /**
     * Adds count instead of 1 and expires in seconds: with limit 10, a counter at 8 and count 3,
     * 11 > 10 returns false and nothing changes.
     */
    @Language("Lua")
    String CAN_SCRIPT = """
            local key = KEYS[1]
            local limit = tonumber(ARGV[1])
            local time = tonumber(ARGV[2])
            local count = tonumber(ARGV[3])
            local current = tonumber(redis.call('get', key) or 0)
            if current + count > limit then
                return false
            else
                redis.call('INCRBY', key, count)
                if time > -1 then
                    redis.call('expire', key, time)
                end
                return true
            end""";

    /**
     * Gives back number units; when the counter is below number nothing changes and the script
     * returns no value.
     */
    @Language("Lua")
    String CANCEL_CAN_SCRIPT = """
            local key = KEYS[1]
            local number = tonumber(ARGV[1])
            local current = tonumber(redis.call('get', key) or 0)
            if current >= number then
                redis.call('INCRBY', key, -number)
                return true
            end""";

    /**
     * Redis TIME gives seconds and microseconds; their sum in microseconds divided by 1000 is
     * milliseconds.
     */
    String CURRENT_TIME_SCRIPT = "local a=redis.call('TIME');return (a[1]*1000000+a[2])/1000";
}
