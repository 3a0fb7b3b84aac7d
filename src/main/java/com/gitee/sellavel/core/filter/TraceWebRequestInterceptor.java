/*
 * Gives each web request its own trace id in the SLF4J MDC under traceId: it is set before the
 * handler runs and removed when the request completes, so log lines from that request's thread
 * carry it.
 */
package com.gitee.sellavel.core.filter;

import cn.hutool.core.util.IdUtil;

import org.slf4j.MDC;
import org.springframework.lang.NonNull;
import org.springframework.lang.Nullable;
import org.springframework.ui.ModelMap;
import org.springframework.web.context.request.WebRequest;
import org.springframework.web.context.request.WebRequestInterceptor;

/**
 * 每个请求在 MDC 的 traceId 下放入新的链路 id，请求完成后移除
 *
 */
public class TraceWebRequestInterceptor implements WebRequestInterceptor {

    @Override
    public void preHandle(@NonNull WebRequest request) {
        // A dashless UUID per request, which also overwrites any id left on a pooled thread.
        MDC.put("traceId", IdUtil.fastSimpleUUID());
    }

    @Override
    public void postHandle(@NonNull WebRequest request, @Nullable ModelMap model) {
    }

    @Override
    public void afterCompletion(@NonNull WebRequest request, @Nullable Exception ex) {
        // Called even when the handler threw, so the thread keeps no stale id.
        MDC.remove("traceId");
    }
}
