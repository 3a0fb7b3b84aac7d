/*
 * Runs Lua scripts on Redis through a RedisTemplate, each on at most one key, and replaces a null
 * result with false or a default the caller gives. The acquire methods drive counters that refuse
 * a request once the limit would be passed, while the executor methods run any script text with
 * any result type. Only the counter script made in the constructor is reused; every other script
 * object is built per call.
 */
package com.gitee.sellavel.cache.limit;

import com.gitee.sellavel.core.exception.UnionCacheException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.TimeoutUtils;
import org.springframework.data.redis.core.script.DefaultRedisScript;
import org.springframework.data.redis.core.script.RedisScript;

public class RedisRateLimitTemplate {

    private final RedisTemplate<Object, Object> redisTemplate;
    /**
     * Built once and shared; its text matches RedisScripts.TIME_SCRIPT, taking the limit as
     * ARGV[1] and an expiry in milliseconds as ARGV[2], which is reapplied on every accepted call.
     */
    private final DefaultRedisScript<Boolean> redisScript = new DefaultRedisScript<>();

    public RedisRateLimitTemplate(RedisTemplate<Object, Object> redisTemplate) {
        this.redisTemplate = redisTemplate;

        redisScript.setResultType(Boolean.class);
        redisScript.setScriptText("""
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
                """);
    }


    /**
     * 毫秒级
     */
    public boolean acquireMilliSecond(String key, int permits, long milliSeconds) {
        return Optional.ofNullable(redisTemplate.execute(redisScript, Collections.singletonList(key), permits, (int) milliSeconds)).orElse(false);
    }


    public boolean acquire(String key, int permits, int seconds) {
        return this.acquire(key, redisScript, permits, seconds);
    }

    public boolean acquire(String key, RedisScript<Boolean> redisScript, int permits, int seconds) {
        // Seconds become milliseconds for the script's pexpire: with permits 1 and seconds 2,
        // expire is 2000, the first call raises the counter from 0 to 1 and returns true, and a
        // second call within two seconds sees 1 + 1 > 1 and gets false.
        int expire = (int) TimeUnit.SECONDS.toMillis(seconds);
        return Optional.ofNullable(redisTemplate.execute(redisScript, Collections.singletonList(key), permits, expire)).orElse(false);
    }

    public boolean acquire(String key, String redisScript, int limit, long time, int count) {
        // The argument order limit, expire, count fits RedisScripts.CAN_SCRIPT, whose expire is in
        // seconds, so the millisecond time is converted first: 3000 becomes 3.
        int expire = obtainSeconds(time);
        DefaultRedisScript<Boolean> defaultRedisScript = new DefaultRedisScript<>();
        defaultRedisScript.setResultType(Boolean.class);
        defaultRedisScript.setScriptText(redisScript);
        return Optional.ofNullable(redisTemplate.execute(defaultRedisScript, Collections.singletonList(key), limit, expire, count)).orElse(false);
    }


    public Boolean executor(String key, String script, Boolean defaultValue, Object... args) {
        return this.executor(key, script, Boolean.class, defaultValue, args);
    }

    public <T> T executor(String key, String script, Class<T> resultType, T defaultValue, Object... args) {
        DefaultRedisScript<T> redisScript = new DefaultRedisScript<>();
        redisScript.setResultType(resultType);
        redisScript.setScriptText(script);
        return Optional.ofNullable(redisTemplate.execute(redisScript, Collections.singletonList(key), args)).orElse(defaultValue);
    }

    public <T> T executorNoKey(String script, Class<T> resultType, T defaultValue) {
        DefaultRedisScript<T> redisScript = new DefaultRedisScript<>();
        redisScript.setResultType(resultType);
        redisScript.setScriptText(script);
        // An empty key list suits scripts that read no KEYS, such as CURRENT_TIME_SCRIPT.
        return Optional.ofNullable(redisTemplate.execute(redisScript, new ArrayList<>())).orElse(defaultValue);
    }

    /**
     * 将时间毫秒转为秒，结果不能超过 Integer.MAX_VALUE
     *
     * @param time 时间
     * @return 秒
     */
    public static int obtainSeconds(long time) {
        long expire = TimeoutUtils.toSeconds(time, TimeUnit.MILLISECONDS);
        // A value beyond the int range cannot be passed on as an int expiry, so it is rejected
        // with UnionCacheException rather than cast.
        if (expire > Integer.MAX_VALUE) {
            throw new UnionCacheException("Time must be less than Integer.MAX_VALUE for setEx in Jedis.");
        }
        return (int) expire;
    }
}
