/*
 * Two-slot true-or-false answer: slot 0 is the RIGHT mark and slot 1 the WRONG mark. The same mark
 * is both shown and sent to the server.
 */
package com.up91.android.domain.answer;

import com.up91.android.domain.exception.IllegalAnswerException;

public class SubAnswerTorF extends SubAnswer {

    private static final long serialVersionUID = 1L;
    
    private static final String RIGHT = "对";
    private static final String WRONG = "错";
    
    public SubAnswerTorF() {
        super(2);
    }
    
    public SubAnswerTorF(String raw) {
        this();
        // Only a raw value equal to RIGHT selects slot 0; anything else selects slot 1, so
        // freezing passes validation.
        int index = RIGHT.equals(raw) ? 0 : 1;
        getDraftAnswer()[index] = true;

        try {
            genActualAnswer();
        } catch (IllegalAnswerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getActualAnswerDisp() {
        return getActualAnswer()[0] ? RIGHT : WRONG;
    }

    /**
     * 0 represents RIGHT, 1 represents WRONG.
     */
    @Override
    public String prepareAnswerForServer() {
        return getActualAnswer()[0] ? RIGHT : WRONG;
    }

    @Override
    public void check(int optionIdx, boolean checked) {
        super.check(optionIdx, checked);
        // Sets the other slot to the opposite, so exactly one of the two stays selected.
        getDraftAnswer()[1 - optionIdx] = !getDraftAnswer()[optionIdx];
    }
}
