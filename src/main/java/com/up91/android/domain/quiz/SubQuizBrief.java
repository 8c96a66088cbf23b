/*
 * Completion and brief sub-questions are answered by self-assessment: two fixed options are
 * offered, and the first is always the expected one.
 */
package com.up91.android.domain.quiz;

import java.util.Arrays;
import java.util.List;

public class SubQuizBrief extends SubQuiz {

    public static final String RIGHT = "1";
    public static final String WRONG = "2";

    private static final long serialVersionUID = 1L;

    public static List<String> OPTIONS = Arrays.asList("这题我会,对下答案",
            "这题不会,看下答案");
    /**
     * The same array is returned on every call, so a write by one caller is seen by all.
     */
    private static final boolean[] CHECK_LIST = { true, false };

    @Override
    public boolean[] getExpectedAnswer() {
        return CHECK_LIST;
    }

    @Override
    public List<String> getOptions() {
        return OPTIONS;
    }

}
