package com.up91.android.domain.answer;

import com.up91.android.domain.exception.IllegalAnswerException;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Single-choice answer whose display text is one letter for the chosen option.
 */
public class SubAnswerSingle extends SubAnswer {

    private static final long serialVersionUID = 1L;

    public SubAnswerSingle(int optionCount) {
        super(optionCount);
    }
    public SubAnswerSingle(int optionCount, String raw) {
        this(optionCount);
        // Only the first character is read, so "C" selects slot 2.
        int index = raw.charAt(0) - 'A';
        getDraftAnswer()[index] = true;
        try {
            super.genActualAnswer();
        } catch (IllegalAnswerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getActualAnswerDisp() {
        // Uses the first selected slot: [false, false, true] shows "C".
        int actualIdx = ArrayUtils.indexOf(getActualAnswer(), true);
        return String.valueOf((char) ('A' + actualIdx));
    }

    @Override
    public void check(int optionIdx, boolean checked) {
        super.check(optionIdx, checked);
        // Checking clears every other slot. Unchecking leaves the rest as they are, so the draft
        // can end with nothing selected and fail validation.
        if (checked) {
            for (int i = 0; i < getDraftAnswer().length; i++) {
                if (i != optionIdx) {
                    getDraftAnswer()[i] = !getDraftAnswer()[optionIdx];
                }
            }
        }
    }

}
