package com.up91.common.android.exception;

/**
 * A system-level error (communication, storage) that the user may retry.
 */
public class SysException extends RuntimeException implements Recoverable {

    private static final long serialVersionUID = -2465367207254340120L;

    public SysException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * Keeps the cause, so the underlying failure still appears in the stack trace.
     */
    public SysException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    @Override
    public boolean isRecoverable() {
        // System errors are recoverable, so the loader shows the retry view.
        return true;
    }
}
