/*
 * Drives the example's limited endpoints through MockMvc against a live Redis. A refusal surfaces
 * as a ServletException whose cause is a UnionCacheException with the configured message. The
 * nested classes start contexts with access.limiter properties to check when properties replace
 * the annotation values and when the annotation values stand.
 */
package com.gitee.sellavel.cache.limit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import cn.hutool.core.util.IdUtil;

import com.gitee.sellavel.cache.example.ExampleApplication;
import com.gitee.sellavel.core.exception.UnionCacheException;

import jakarta.servlet.ServletException;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.web.servlet.MockMvc;

/**
 * The example's @AccessLimiter endpoints against the real Redis; ids are new each run.
 */
@SpringBootTest(classes = ExampleApplication.class)
@AutoConfigureMockMvc
class AccessLimiterTest {

    @Autowired
    MockMvc mockMvc;

    /**
     * JUnit creates an instance per test method, so each test gets its own id and limiter key.
     */
    final String id = IdUtil.fastSimpleUUID();

    /** The number of calls that reached the method so far. */
    static int served(MockMvc mockMvc, String id) throws Exception {
        // The endpoint returns the shared counter, so the body gives the calls served; a refused
        // call throws here instead.
        return Integer.parseInt(mockMvc.perform(get("/limit/" + id)).andReturn().getResponse().getContentAsString());
    }

    static void assertRefused(MockMvc mockMvc, String id, String msg) {
        // MockMvc rethrows the handler's exception wrapped in a ServletException, so the cause is
        // what the limiter threw.
        Throwable refused = assertThrows(ServletException.class, () -> mockMvc.perform(get("/limit/" + id))).getCause();
        assertInstanceOf(UnionCacheException.class, refused);
        assertEquals(msg, refused.getMessage());
    }

    @Test
    void refusesCallsPastPermitsUntilTheWindowHasPassed() throws Exception {
        // Other tests in the same context also bump the counter, so later values are compared with
        // this first one, not with 1.
        int first = served(mockMvc, id);
        assertEquals(first + 1, served(mockMvc, id));
        // A third call on the same id within the 1000 ms window is past permits = 2.
        assertRefused(mockMvc, id, "too many calls");
        // Another id has its own key, so it is served; the count is first + 2 because the refused
        // call did not count.
        assertEquals(first + 2, served(mockMvc, id + "-other"));
        // 1100 ms outlasts the 1000 ms expire, so a new window begins for id.
        Thread.sleep(1100);
        assertEquals(first + 3, served(mockMvc, id));
    }

    @Test
    void refusedCallReturnsResultExpressionWhenNotThrowing() throws Exception {
        mockMvc.perform(get("/limit/soft/" + id)).andExpect(content().string("ok " + id));
        // The second call is past the default permits, and because throwException is false the
        // evaluated resultExpression comes back, here "busy " followed by the id.
        mockMvc.perform(get("/limit/soft/" + id)).andExpect(content().string("busy " + id));
    }

    /**
     * Its own property source gives this class its own application context, so the outer context
     * is untouched.
     */
    @Nested
    @TestPropertySource(properties = {"access.limiter.enable=true", "access.limiter.permits=3", "access.limiter.msg=from properties"})
    class Properties {

        /** The context of this class, which has its own properties. */
        @Autowired
        MockMvc mockMvc;

        @Test
        void propertiesTakeThePlaceOfTheAnnotationValues() throws Exception {
            // Three calls pass because permits=3 from properties replaces the annotation's 2; the
            // fourth is refused with the property message.
            for (int i = 0; i < 3; i++) {
                served(mockMvc, id);
            }
            assertRefused(mockMvc, id, "from properties");
        }
    }

    /**
     * permits=0 is not accepted as a property value, so the annotation's 2 should stand while the
     * message still comes from properties.
     */
    @Nested
    @TestPropertySource(properties = {"access.limiter.enable=true", "access.limiter.permits=0", "access.limiter.msg=from properties"})
    class NonPositivePermits {

        /** The context of this class, which has its own properties. */
        @Autowired
        MockMvc mockMvc;

        @Test
        void annotationPermitsStand() throws Exception {
            served(mockMvc, id);
            served(mockMvc, id);
            // Refusal on the third call shows that permits 2 stood, and the message shows that msg
            // was taken on its own.
            assertRefused(mockMvc, id, "from properties");
        }
    }
}
