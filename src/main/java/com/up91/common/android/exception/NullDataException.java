/*
 * Result exception for data that unexpectedly came back empty; SimpleLoader shows it on the empty
 * overlay, and constructors without a message fall back to a fixed default.
 */
package com.up91.common.android.exception;

public class NullDataException extends ResultException {

    private static final String ERROR_DATA_NULL = "意外地获取数据为空";

    private static final long serialVersionUID = -4847880780424066243L;

    public NullDataException() {
        super(ERROR_DATA_NULL);

    }

    public NullDataException(Exception e) {
        super(ERROR_DATA_NULL, e);
    }

    public NullDataException(String detailMessage) {
        super(detailMessage);
    }

    public NullDataException(String detailMessage, Exception e) {
        super(detailMessage, e);
    }
}
