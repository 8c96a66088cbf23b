/*
 * Decodes a single-letter answer into per-option flags.
 */
package com.up91.android.domain.quiz;

public class SubQuizSingle extends SubQuiz{

    private static final long serialVersionUID = 1L;

    @Override
    public boolean[] getExpectedAnswer() {
        final boolean[] checkList = new boolean[getOptions().size()];
        // Only the first letter is read, so "B" with four options gives [false, true, false,
        // false].
        char answerChar = getExpectedAnswerDisp().charAt(0);
        checkList[answerChar - 'A'] = true;
        return checkList;
    }

}
