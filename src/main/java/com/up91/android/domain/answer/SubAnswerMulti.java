/*
 * Multi-select answer that displays its choices as the same letter string it sends to the server.
 */
package com.up91.android.domain.answer;

import com.up91.android.domain.exception.IllegalAnswerException;

public class SubAnswerMulti extends SubAnswer {

    private static final long serialVersionUID = 1L;

    public SubAnswerMulti(int optionCount) {
        super(optionCount);
    }
    
    public SubAnswerMulti(int optionCount, String raw) {
        this(optionCount);
        // Each letter maps to its option index, so "BD" sets slots 1 and 3.
        for (char option : raw.toCharArray()) {
            int index = option - 'A';
            getDraftAnswer()[index] = true;
        }
        try {
            super.genActualAnswer();
        } catch (IllegalAnswerException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public String getActualAnswerDisp() {
        return super.prepareAnswerForServer();
    }
}
