/*
 * Debug helper that loads quiz IDs upward from a fixed start until the given rule accepts one.
 */
package com.up91.android.domain.quiz.debug;

import com.up91.android.domain.quiz.Quiz;

public class QuizDebugUtil {
    /**
     * 查找的起始题目ID
     */
    private static final int START_ID = 848;

    /**
     * 按指定规则加载题目
     */
    public static Quiz getSpecQuiz(QuizMatchRule rule) {
        Quiz quiz = null;
        int i = START_ID;
        // quiz starts as null, so the first call fails for rules built on AbsQuizMatchRule; IDs
        // that fail to load are skipped, and the loop runs until the rule accepts a quiz.
        while(!rule.match(quiz)) {
            try {
                quiz = Quiz.loadQuiz(i++);
            } catch (Exception e) {
                // continue
            }
        }
        return quiz;
    }

}
