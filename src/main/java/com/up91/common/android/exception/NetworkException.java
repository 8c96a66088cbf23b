/*
 * Network communication failure raised as a SysException; the no-argument and cause-only
 * constructors supply a fixed default message, while the other two take the caller's message.
 */
package com.up91.common.android.exception;

public class NetworkException extends SysException {

    private static final String ERROR_HTTP_REQUEST = "数据通信错误,请稍候重试";

    private static final long serialVersionUID = 8859392716761081640L;

    public NetworkException() {
        super(ERROR_HTTP_REQUEST);
    }

    public NetworkException(Throwable throwable) {
        super(ERROR_HTTP_REQUEST, throwable);
    }

    public NetworkException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public NetworkException(String detailMessage) {
        super(detailMessage);
    }
}
