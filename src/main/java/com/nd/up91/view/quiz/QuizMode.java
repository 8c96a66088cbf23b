package com.nd.up91.view.quiz;

/**
 * How a quiz is shown: reading (answers always shown), practice (answer after answering), test
 * (no answers shown). The names are stored by PaperMemo.
 */
public enum QuizMode {
    READING, PRACTICE, TEST
}
