/*
 * Unchecked business-rule failure that always reports itself as non-recoverable; base of the
 * result exceptions that SimpleLoader handles.
 */
package com.up91.common.android.exception;

public class BizException extends RuntimeException implements Recoverable {

    private static final long serialVersionUID = 6901267447656540397L;

    public BizException(String detailMessage) {
        super(detailMessage);
    }

    public BizException(String detailMessage, Exception e) {
        super(detailMessage, e);
    }

    @Override
    public boolean isRecoverable() {
        return false;
    }

}
