/*
 * Decodes an answer made of option letters into per-option flags.
 */
package com.up91.android.domain.quiz;

public class SubQuizMulti extends SubQuiz {

    private static final long serialVersionUID = 1L;

    @Override
    public boolean[] getExpectedAnswer() {

        final boolean[] checkList = new boolean[getOptions().size()];

        // Each letter sets the option at its offset from 'A': "AC" with four options gives [true,
        // false, true, false], and a letter past the last option throws.
        for (char i : getExpectedAnswerDisp().toCharArray()) {
            checkList[i - 'A'] = true;
        }

        return checkList;
    }

}
