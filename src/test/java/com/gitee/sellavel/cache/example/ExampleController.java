/*
 * Endpoints that exercise each annotation: a rate-limited call that counts the calls it serves, a
 * limiter that answers instead of throwing, a Redisson-locked order call, and a timed call into a
 * timed nested service.
 */
package com.gitee.sellavel.cache.example;

import com.gitee.sellavel.cache.limit.annotation.AccessLimiter;
import com.gitee.sellavel.cache.lock.redisson.annotation.RedissonLock;
import com.gitee.sellavel.cache.statistics.time.annotation.StatisticsTime;

import java.util.concurrent.atomic.AtomicInteger;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RestController;

@RestController
@AllArgsConstructor
public class ExampleController {

    /**
     * One counter shared by all ids, so it counts every call that got past the limiter on any key.
     */
    private final AtomicInteger served = new AtomicInteger();

    private final ExampleService exampleService;

    /**
     * Two calls per id a second; answers how many calls got through so far.
     */
    @GetMapping("/limit/{id}")
    @AccessLimiter(limit = true, permits = 2, expire = 1000, keyPrefix = "limit", keySpEL = "#id", msg = "too many calls")
    public int limit(@PathVariable String id) {
        // Runs only when the limiter lets the call through, so a refused call leaves the count
        // unchanged.
        return served.incrementAndGet();
    }

    /**
     * No permits given, so the annotation default applies; the tests see the second call within a
     * second refused.
     */
    @GetMapping("/limit/soft/{id}")
    @AccessLimiter(limit = true, expire = 1000, keyPrefix = "soft", keySpEL = "#id",
            throwException = false, resultExpression = "'busy ' + #id")
    public String soft(@PathVariable String id) {
        return "ok " + id;
    }

    /**
     * The lock key is the prefix, a colon and the id, for example order:42 for id 42.
     */
    @GetMapping("/order/{id}")
    @RedissonLock(keyPrefix = "order", keySpEL = "#id")
    public String order(@PathVariable String id) {
        return "ordered " + id;
    }

    @GetMapping("/statistics")
    @StatisticsTime
    public String statistics() throws InterruptedException {
        return exampleService.work();
    }

    @Service
    public static class ExampleService {

        /**
         * Joins the table begun by the outer timed call instead of ending it; the tests see it as
         * the second row.
         */
        @StatisticsTime(isEnd = false)
        public String work() throws InterruptedException {
            // The 20 ms sleep gives this row a lower bound that the tests check.
            Thread.sleep(20);
            return "done";
        }
    }
}
