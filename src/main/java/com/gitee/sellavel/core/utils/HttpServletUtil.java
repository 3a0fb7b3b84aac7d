/*
 * Static helpers reading the servlet request that Spring binds to the current thread, returning
 * its URI or a named header.
 */
package com.gitee.sellavel.core.utils;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 当前 HTTP 请求 辅助类
 *
 */
public class HttpServletUtil {

    private static HttpServletRequest getRequest() {
        // Throws IllegalStateException when no request is bound to the thread, such as outside
        // request handling.
        return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
    }

    public static String getRequestURI() {
        return getRequest().getRequestURI();
    }

    public static String getHeader(String name) {
        return getRequest().getHeader(name);
    }
}
