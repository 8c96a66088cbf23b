/*
 * Predicate deciding whether a loaded quiz is acceptable; rules chain through AbsQuizMatchRule.
 */
package com.up91.android.domain.quiz.debug;

import com.up91.android.domain.quiz.Quiz;

public interface QuizMatchRule {
    boolean match(Quiz quiz);
}
