/*
 * Checked exception for an answer that can't be used; the no-argument form carries a fixed
 * not-yet-answered message.
 */
package com.up91.android.domain.exception;

public class IllegalAnswerException extends Exception{

    private static final long serialVersionUID = 1L;

    public IllegalAnswerException() {
        super("尚未作答");
    }

    public IllegalAnswerException(String detailMessage) {
        super(detailMessage);
    }

    
    
}
