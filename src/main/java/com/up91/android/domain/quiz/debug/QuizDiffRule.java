/*
 * Accepts each quiz ID only the first time it passes the inner rules. Accepted IDs are stored in a
 * static list shared by all instances.
 */
package com.up91.android.domain.quiz.debug;

import com.up91.android.domain.quiz.Quiz;

import java.util.LinkedList;
import java.util.List;

/**
 * 不让重复的题目出现
 */
public class QuizDiffRule extends AbsQuizMatchRule {

    private static List<Integer> sLoaded = new LinkedList<Integer>();

    public QuizDiffRule(QuizMatchRule rule) {
        super(rule);
    }

    @Override
    public boolean match(Quiz quiz) {
        boolean doesPassInnerRules = super.match(quiz);

        if(doesPassInnerRules) {
            // contains scans the whole list, so each call costs time in proportion to the number
            // of IDs already accepted.
            boolean hasIt = sLoaded.contains(quiz.getId());

            // match records the ID itself, so a second call with the same quiz returns false.
            if (!hasIt)
                sLoaded.add(quiz.getId());

            return !hasIt;
        }

        return false;
    }

}
