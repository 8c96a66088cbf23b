package com.nd.up91.view.quiz;

/**
 * The quiz mode of the quiz screen now open.
 */
public class QuizModeHolder {

    private static QuizMode sCurrQuizMode = QuizMode.PRACTICE;

    public static QuizMode getCurrQuizMode() {
        return sCurrQuizMode;
    }

    public static void setCurrQuizMode(QuizMode mode) {
        sCurrQuizMode = mode;
    }
}
