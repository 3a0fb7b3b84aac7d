/*
 * Unchecked, message-only exception; the limiter tests expect it on refusal.
 */
package com.gitee.sellavel.core.exception;

/**
 * 缓存组件 异常
 *
 */
public class UnionCacheException extends RuntimeException {

    public UnionCacheException(String message) {
        super(message);
    }
}
