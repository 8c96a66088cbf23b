/*
 * Two-slot answer: slot 0 means RIGHT ("1") and slot 1 means WRONG ("2"), as sent to the server.
 * It has no display text.
 */
package com.up91.android.domain.answer;

import com.up91.android.domain.exception.IllegalAnswerException;

public class SubAnswerBrief extends SubAnswer {

    private static final long serialVersionUID = 1L;
    public static final String RIGHT = "1";
    public static final String WRONG = "2";

    public SubAnswerBrief() {
        super(2);
    }
    
    public SubAnswerBrief(String raw) {
        this();
        // Any raw value other than RIGHT selects slot 1, so exactly one slot is set and freezing
        // passes validation.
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
        return null;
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
        // Sets the other slot to the opposite, keeping one selected: check(0, false) gives [false,
        // true].
        getDraftAnswer()[1 - optionIdx] = !getDraftAnswer()[optionIdx];
    }
}
