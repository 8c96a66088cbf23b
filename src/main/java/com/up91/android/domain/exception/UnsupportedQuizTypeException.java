/*
 * Raised by SubQuizDeserializer and SubQuiz.isSingleChoice for a type code they have no case for;
 * the no-argument form uses a fixed message.
 */
package com.up91.android.domain.exception;

import com.up91.common.android.exception.NullDataException;

public class UnsupportedQuizTypeException extends NullDataException{

    private static final long serialVersionUID = 1L;

    public UnsupportedQuizTypeException() {
        super("暂不支持此类题型");
    }

    public UnsupportedQuizTypeException(String detailMessage) {
        super(detailMessage);
    }
    
    
}
