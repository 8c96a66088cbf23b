/*
 * Decides whether an Answer is right for a Quiz; Answer.judge caches the verdict.
 */
package com.up91.android.domain.answer;

import com.up91.android.domain.quiz.Quiz;

public interface AnswerJudge {

    boolean judge(Answer answer, Quiz quiz);

}
