/*
 * Filters quizzes by base quiz type after the inner rules pass; type 0 accepts every type.
 */
package com.up91.android.domain.quiz.debug;

import com.up91.android.domain.quiz.Quiz;

/**
 * 题目类型规则
 */
public class QuizTypeRule extends AbsQuizMatchRule {

    /** 0为接收全部 */
    private int type;

    public QuizTypeRule(int type) {
        this.type  = type;
    }

    /**
     * type stays 0 here until setType is called, so every quiz passing the inner rule is accepted.
     */
    public QuizTypeRule(QuizMatchRule rule) {
        super(rule);
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public boolean match(Quiz quiz) {
        boolean doesPassInnerRules = super.match(quiz);
        return doesPassInnerRules && (type == 0 || type == quiz.getBaseQuizType());
    }

}
