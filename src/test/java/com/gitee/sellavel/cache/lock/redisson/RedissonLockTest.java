/*
 * Checks @RedissonLock through the order endpoint and through the waiting and async methods of a
 * Locked bean, holding the same Redisson lock from another thread to play the part of another
 * instance. The shared RUNS counter shows whether a method body ran. Each lock key is a prefix, a
 * colon and a fresh id.
 */
package com.gitee.sellavel.cache.lock.redisson;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import cn.hutool.core.util.IdUtil;

import com.gitee.sellavel.cache.example.ExampleApplication;
import com.gitee.sellavel.cache.lock.redisson.annotation.RedissonLock;
import com.gitee.sellavel.core.exception.TryLockInterruptedException;

import jakarta.servlet.ServletException;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

/**
 * Listing Locked among the classes makes it a bean that the lock aspect wraps; an instance made
 * with new would skip locking.
 */
@SpringBootTest(classes = {ExampleApplication.class, RedissonLockTest.Locked.class})
@AutoConfigureMockMvc
class RedissonLockTest {

    @Autowired
    MockMvc mockMvc;

    @Autowired
    RedissonClient redissonClient;

    @Autowired
    Locked locked;

    final String id = IdUtil.fastSimpleUUID();

    static class Locked {

        /**
         * Static and shared by both methods, so each test compares against a value read before its
         * call.
         */
        static final AtomicInteger RUNS = new AtomicInteger();

        /**
         * Waits up to 500 ms for the lock before giving up.
         */
        @RedissonLock(keyPrefix = "wait", keySpEL = "#id", timeout = 500, timeUnit = TimeUnit.MILLISECONDS)
        public int waiting(String id) {
            return RUNS.incrementAndGet();
        }

        @RedissonLock(keyPrefix = "async", keySpEL = "#id", async = true)
        public int async(String id) {
            return RUNS.incrementAndGet();
        }
    }

    /** Takes the lock on another thread, as another instance of the application would. */
    RLock holdElsewhere(String key) {
        RLock lock = redissonClient.getLock(key);
        // Redisson ties a lock to the thread that took it, so locking on a pool thread makes the
        // test thread a different owner; join returns once the lock is held.
        CompletableFuture.runAsync(lock::lock).join();
        return lock;
    }

    @Test
    void refusesTheIdWhoseLockIsHeldElsewhere() throws Exception {
        RLock lock = holdElsewhere("order:" + id);
        // Because order: plus the id is held, the request fails at once, and MockMvc wraps the
        // TryLockInterruptedException in a ServletException.
        Throwable refused = assertThrows(ServletException.class, () -> mockMvc.perform(get("/order/" + id))).getCause();
        assertInstanceOf(TryLockInterruptedException.class, refused);
        assertEquals("当前锁被占用", refused.getMessage());
        // A different id maps to a different key, so it is not blocked.
        mockMvc.perform(get("/order/other" + id)).andExpect(content().string("ordered other" + id));
        // forceUnlock frees the lock whatever its owner, which is needed because the test thread
        // never took it.
        lock.forceUnlock();
        mockMvc.perform(get("/order/" + id)).andExpect(content().string("ordered " + id));
    }

    @Test
    void waitsUpToTheTimeoutForTheLock() {
        RLock lock = holdElsewhere("wait:" + id);
        // Frees the lock after 100 ms, inside the 500 ms timeout, so the next call gets the lock
        // and runs.
        CompletableFuture.runAsync(lock::forceUnlock, CompletableFuture.delayedExecutor(100, TimeUnit.MILLISECONDS));
        int runs = locked.waiting(id);
        // Held again with nothing to free it, so the next call gives up after 500 ms.
        holdElsewhere("wait:" + id);
        assertThrows(TryLockInterruptedException.class, () -> locked.waiting(id));
        // The refused call did not run the body, so RUNS still equals the earlier result.
        assertEquals(runs, Locked.RUNS.get());
        // Same key as the second hold, so this frees it.
        lock.forceUnlock();
    }

    @Test
    void asyncLockIsRefusedWhileHeldAndRunsOnceFree() {
        RLock lock = holdElsewhere("async:" + id);
        int runs = Locked.RUNS.get();
        // Refused while the lock is held elsewhere, without running the body.
        assertThrows(TryLockInterruptedException.class, () -> locked.async(id));
        lock.forceUnlock();
        assertEquals(runs + 1, locked.async(id));
    }
}
