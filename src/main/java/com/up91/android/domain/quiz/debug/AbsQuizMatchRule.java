/*
 * Base for chained quiz filters: a null quiz never matches, with no inner rule any other quiz
 * matches, otherwise the inner rule decides. Subclasses add their own test after super.match.
 */
package com.up91.android.domain.quiz.debug;

import com.up91.android.domain.quiz.Quiz;

public abstract class AbsQuizMatchRule implements QuizMatchRule {

    private QuizMatchRule mRule;

    public AbsQuizMatchRule() { super(); }
    public AbsQuizMatchRule(QuizMatchRule rule) { mRule = rule; }

    protected final QuizMatchRule getRule() {
        return mRule;
    }

    @Override
    public boolean match(Quiz quiz) {
        if(quiz == null) return false;
        return mRule == null ? true : mRule.match(quiz);
    }
}
