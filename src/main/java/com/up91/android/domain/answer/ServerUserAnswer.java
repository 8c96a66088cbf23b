/*
 * Gson-mapped record of one answered question as the server sends it, with the short JSON keys q,
 * a and c.
 */
package com.up91.android.domain.answer;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ServerUserAnswer {
    /** 题目ID */
    @SerializedName("q") public int quizId;
    /**
     * 此处answers表示用户答的单个问题的所有答案 <br/>
     * 答案类型分为：单一选择题，多选题，判断题，简答题
     */
    @SerializedName("a") public List<String> answers;
    @SerializedName("c") public int costTime;
}
