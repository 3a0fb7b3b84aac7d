/*
 * Checks @StatisticsTime by capturing console output. Each request to /statistics should log its
 * own table under a statistics:time: key built from that request's trace id, list the controller
 * call and the nested service call with their times, and leave no key in Redis. The Failing bean
 * shows that an ending timed method that throws still removes its key.
 */
package com.gitee.sellavel.cache.statistics.time;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import cn.hutool.core.util.IdUtil;

import com.gitee.sellavel.cache.example.ExampleApplication;
import com.gitee.sellavel.cache.example.ExampleController.ExampleService;
import com.gitee.sellavel.cache.statistics.time.annotation.StatisticsTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.test.web.servlet.MockMvc;

/**
 * Listing Failing makes it a bean, so the timing aspect wraps it and ExampleService is injected.
 */
@SpringBootTest(classes = {ExampleApplication.class, StatisticsTimeTest.Failing.class})
@AutoConfigureMockMvc
@ExtendWith(OutputCaptureExtension.class)
class StatisticsTimeTest {

    // Matches one logged table: the key line, a dashed rule, a header starting with ms, then
    // rule-and-row pairs, and a Total Time line after a carriage return; the groups are key, rows
    // and total.
    private static final Pattern TABLE = Pattern.compile("\\n(statistics:time:\\S+)\\n-+\\nms .*\\n((?:-+\\n\\d+ ms  .+\\n)+)\\rTotal Time (\\d+) ms");

    // One row: milliseconds, two spaces, then the step name.
    private static final Pattern ROW = Pattern.compile("(\\d+) ms  (.+)");

    @Autowired
    MockMvc mockMvc;

    @Autowired
    RedisTemplate<Object, Object> redisTemplate;

    @Autowired
    Failing failing;

    static class Failing {

        @Autowired
        ExampleService exampleService;

        @StatisticsTime
        public void fail() throws InterruptedException {
            // The nested work adds its row to the table this method begins before the throw.
            exampleService.work();
            throw new IllegalStateException("failed");
        }
    }

    @Test
    void eachRequestLogsItsOwnTableAndDeletesItsKey(CapturedOutput output) throws Exception {
        // The interceptor gives each request its own trace id, so the two requests should yield
        // two tables under two keys.
        mockMvc.perform(get("/statistics")).andExpect(content().string("done"));
        mockMvc.perform(get("/statistics")).andExpect(content().string("done"));

        Set<String> keys = new HashSet<>();
        Matcher table = TABLE.matcher(output.getOut());
        while (table.find()) {
            String key = table.group(1);
            // A key ending in null would mean that no traceId was in the MDC when the table was
            // built.
            assertFalse(key.endsWith("null"), key);
            // Absent once the request finished, which shows the ending call deleted the key.
            assertFalse(redisTemplate.hasKey(key), key);
            keys.add(key);
            List<Long> times = new ArrayList<>();
            List<String> names = new ArrayList<>();
            Matcher row = ROW.matcher(table.group(2));
            while (row.find()) {
                times.add(Long.parseLong(row.group(1)));
                names.add(row.group(2));
            }
            assertEquals(2, names.size(), names::toString);
            // Rows follow the order in which the timed methods started: the controller first, then
            // the nested service.
            assertTrue(names.get(0).contains("ExampleController.statistics()"), names::toString);
            assertTrue(names.get(1).contains("ExampleService.work()"), names::toString);
            // The service sleeps 20 ms, so its row shows at least that.
            assertTrue(times.get(1) >= 20, times::toString);
            // The total equals the largest row, the outer call, since it spans the nested one.
            assertEquals(Collections.max(times), Long.parseLong(table.group(3)));
        }
        // Two distinct keys show the requests did not share a table.
        assertEquals(2, keys.size(), output::getOut);
    }

    @Test
    void anEndingMethodThatThrowsStillDeletesItsKey() {
        String traceId = IdUtil.fastSimpleUUID();
        // No web request runs here, so the test sets traceId as the interceptor would, and removes
        // it afterwards so it does not leak to later tests on this thread.
        MDC.put("traceId", traceId);
        try {
            assertThrows(IllegalStateException.class, failing::fail);
        } finally {
            MDC.remove("traceId");
        }
        // The key built from this trace id is gone even though the method threw.
        assertFalse(redisTemplate.hasKey("statistics:time:" + traceId));
    }
}
