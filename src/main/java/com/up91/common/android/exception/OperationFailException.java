/*
 * Result exception for a failed operation; SimpleLoader shows it on the error overlay with a retry
 * button, and constructors without a message use a fixed default text.
 */
package com.up91.common.android.exception;

public class OperationFailException extends ResultException {

    private static final String OperationFailMessage = "操作失败";

    private static final long serialVersionUID = 6593355176041772114L;

    public OperationFailException() {
        super(OperationFailMessage);
    }

    public OperationFailException(Exception e) {
        super(OperationFailMessage, e);
    }

    public OperationFailException(String detailMessage, Exception e) {
        super(detailMessage, e);
    }

    public OperationFailException(String detailMessage) {
        super(detailMessage);
    }

}
