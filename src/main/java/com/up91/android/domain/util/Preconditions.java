/*
 * Argument checks that throw IllegalArgumentException with the given or a fixed message when an
 * array or list is null or empty.
 */
package com.up91.android.domain.util;

import java.util.List;

/**
 * 业务数据校验
 *
 */
public class Preconditions {

    public static final String NULL_QUIZ_ID  = "未指定题目ID";
    public static final String NULL_ANSWER = "答案没有内容";

    /**
     * 校验接口输入值是否为空，包括：空值、零长、null，此处方法中的null指java对象null
     * TODO 由于Java泛型不支持基元类型，此方法不支持基元类型数组，如：int
     * @param errorMsg
     * @param input
     * @param <T>
     */
    public static <T> void validateNullArray(String errorMsg, T... input) {
        // Only the array is checked, not its elements. An int[] argument becomes a single element
        // of an array of length 1, so an empty int[] still passes.
        if(input == null || input.length == 0)
            throw new IllegalArgumentException(errorMsg);
    }

    /**
     * 校验接口输入列表是否为空，空值指：零长、null
     * @param errorMsg
     * @param input
     * @param <T>
     */
    public static <T> void validateNullList(String errorMsg, List<T> input) {
        if(input == null || input.size() == 0)
            throw new IllegalArgumentException(errorMsg);
    }

    /**
     * Package-private varargs checks with fixed messages; calling them with no arguments gives an
     * empty array, which throws.
     */
    static void validateQuestionIds(int... questionIds) {
        if(questionIds == null || questionIds.length == 0)
            throw new IllegalArgumentException(NULL_QUIZ_ID);
    }

    static void validateAnswers(String... answers) {
        if(answers == null || answers.length == 0)
            throw new IllegalArgumentException(NULL_ANSWER);
    }

}
