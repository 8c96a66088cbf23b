package com.up91.common.android.exception;

/**
 * One interface for Exceptions, which could decide the application should raise
 * an error or an warning if an exception occurred.
 */
public interface Recoverable {
    /**
     * Check whether the application is recoverable
     * 
     * @return boolean to check is recoverable
     */
    public boolean isRecoverable();
}
