/*
 * True-or-false sub-questions offer the fixed options 对 and 错 and decode the answer text against
 * them.
 */
package com.up91.android.domain.quiz;

import java.util.Arrays;
import java.util.List;

public class SubQuizTorF extends SubQuiz{

    private static final String RIGHT = "对";
    private static final String WRONG = "错";

    private static final long serialVersionUID = 1L;

    private static final List<String> OPTIONS = Arrays.asList(RIGHT, WRONG);
    private static final boolean[] RIGHT_CHECK_LIST = { true, false };
    private static final boolean[] WRONG_CHECK_LIST = { false, true };
    
    @Override
    public boolean[] getExpectedAnswer() {
        // Any answer other than exactly 对, including null, selects the second option; both arrays
        // are shared across calls.
        return RIGHT.equals(getExpectedAnswerDisp()) ? RIGHT_CHECK_LIST : WRONG_CHECK_LIST;
    }

    @Override
    public List<String> getOptions() {
        return OPTIONS;
    }
}
