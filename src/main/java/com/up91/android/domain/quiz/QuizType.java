/*
 * Integer codes for the BaseQuestionType value on quizzes and sub-questions; SubQuizDeserializer
 * maps each code except GROUP to a SubQuiz subclass.
 */
package com.up91.android.domain.quiz;

@SuppressWarnings("unused")
public class QuizType {

    /**
     * 单项选择题
     **/
    public static final int SINGLE_CHOICE = 10;

    /**
     * 多项选择题
     **/
    public static final int MULTIPLE_CHOICE = 15;

    /**
     * 错混题
     */
    public static final int X_CHOICE = 18;

    /**
     * 填空题
     **/
    public static final int COMPLETION = 20;

    /**
     * 问答题
     **/
    public static final int BRIEF = 25;

    /**
     * 判断题
     **/
    public static final int TRUE_OR_FALSE = 30;

    /**
     * 组题
     */
    public static final int GROUP = 50;

}
