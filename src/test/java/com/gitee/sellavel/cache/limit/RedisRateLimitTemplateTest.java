/*
 * Calls the rate-limit template and its scripts directly against Redis with a fresh key per test,
 * checking counting within a window of seconds, reserve and give-back, a one-shot script, server
 * time, and the conversion of milliseconds to seconds.
 */
package com.gitee.sellavel.cache.limit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.core.util.IdUtil;

import com.gitee.sellavel.cache.example.ExampleApplication;
import com.gitee.sellavel.core.exception.UnionCacheException;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.RedisTemplate;

@SpringBootTest(classes = ExampleApplication.class)
@AutoConfigureMockMvc
class RedisRateLimitTemplateTest {

    @Autowired
    RedisRateLimitTemplate redisRateLimitTemplate;

    @Autowired
    RedisTemplate<Object, Object> redisTemplate;

    final String key = "test:" + IdUtil.fastSimpleUUID();

    @Test
    void acquireCountsWithinAWindowOfSeconds() {
        // Limit 1 in a 10-second window: the first acquire passes and the second is refused.
        assertTrue(redisRateLimitTemplate.acquire(key, 1, 10));
        assertFalse(redisRateLimitTemplate.acquire(key, 1, 10));
        // A TTL just under 10000 ms shows the window was set as 10 seconds.
        long ttl = redisTemplate.getExpire(key, TimeUnit.MILLISECONDS);
        assertTrue(ttl > 9000 && ttl <= 10000, "ttl " + ttl);
    }

    @Test
    void canScriptReservesWithinTheLimitAndCancelGivesBack() {
        // Reserving 3 against a limit of 5 passes; another 3 would make 6 and is refused.
        assertTrue(redisRateLimitTemplate.acquire(key, RedisScripts.CAN_SCRIPT, 5, 10_000, 3));
        assertFalse(redisRateLimitTemplate.acquire(key, RedisScripts.CAN_SCRIPT, 5, 10_000, 3));
        // Giving back 2 leaves 1 reserved, so a second give-back of 2 fails, and reserving 4 fits
        // again because 1 + 4 = 5.
        assertTrue(redisRateLimitTemplate.executor(key, RedisScripts.CANCEL_CAN_SCRIPT, false, 2));
        assertFalse(redisRateLimitTemplate.executor(key, RedisScripts.CANCEL_CAN_SCRIPT, false, 2));
        assertTrue(redisRateLimitTemplate.acquire(key, RedisScripts.CAN_SCRIPT, 5, 10_000, 4));
    }

    @Test
    void promotionCodeSucceedsOncePerKey() {
        // The first run on a key succeeds and the second on the same key fails.
        assertTrue(redisRateLimitTemplate.executor(key, RedisScripts.PROMOTION_CODE_EXPIRE_SCRIPT, false, 10));
        assertFalse(redisRateLimitTemplate.executor(key, RedisScripts.PROMOTION_CODE_EXPIRE_SCRIPT, false, 10));
    }

    @Test
    void currentTimeIsTheServerTimeInMilliseconds() {
        // The script takes no key and its result is read as a Long; a 5-second margin allows for
        // clock skew between Redis and the test host.
        long now = redisRateLimitTemplate.executorNoKey(RedisScripts.CURRENT_TIME_SCRIPT, Long.class, 0L);
        assertTrue(Math.abs(now - System.currentTimeMillis()) < 5000, "now " + now);
    }

    @Test
    void obtainSecondsRefusesMoreThanIntegerMaxValueSeconds() {
        // 1500 ms gives 1 second, so the conversion truncates; Long.MAX_VALUE ms is past
        // Integer.MAX_VALUE seconds and throws.
        assertEquals(1, RedisRateLimitTemplate.obtainSeconds(1500));
        assertThrows(UnionCacheException.class, () -> RedisRateLimitTemplate.obtainSeconds(Long.MAX_VALUE));
    }
}
