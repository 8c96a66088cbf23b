/*
 * Marks business failures tied to a load result; it only forwards constructors, so it stays
 * non-recoverable like BizException.
 */
package com.up91.common.android.exception;

public class ResultException extends BizException {

    private static final long serialVersionUID = 1091227368382644275L;

    public ResultException(String detailMessage, Exception e) {
        super(detailMessage, e);
    }

    public ResultException(String detailMessage) {
        super(detailMessage);
    }


}
