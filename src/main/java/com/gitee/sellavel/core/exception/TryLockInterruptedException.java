/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.gitee.sellavel.core.exception;

/**
 * 加锁失败 异常
 *
 */
public class TryLockInterruptedException extends RuntimeException {

    public TryLockInterruptedException(String message) {
        super(message);
    }
}
