/*
 * Wraps the favorites endpoints: asking whether quizzes are favored, one or many at a time,
 * favoring one quiz, and unfavoring one or many. Each call builds Params and posts through the
 * shared server. The reply is read with ResultExtractor, or for the batch query with Gson into
 * private FavorState records.
 */
package com.up91.android.domain;

import android.util.SparseBooleanArray;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.up91.android.connect.UPServer;
import com.up91.android.domain.config.Protocol.Commands;
import com.up91.android.domain.config.Protocol.Fields;
import com.up91.android.domain.util.Preconditions;
import com.up91.android.domain.util.ResultExtractor;
import com.up91.common.android.connect.Params;

import java.util.List;

/**
 * 收藏夹<br>
 * <br><b>培迭:</b>
 * <ul><li> 查询收藏状态
 * <li> 更新收藏列表
 * </ul>
 */
public class Favor {

    /**
     * The Result value that means not favored; any other value counts as favored.
     */
    private static final int UNFAVORED_FLAG = -1;

    /**
     * 根据题目id判断当前收藏状态.
     * @param quizId - quiz's id
     */
    public static boolean isFavored(int quizId) {

        Params cond = new Params();
        cond.put(Fields.QUESTION_IDS, quizId);
        String json = UPServer.getServer().doPost(Commands.GET_FAVOR_STATE_BATCH, cond);
        return ResultExtractor.extractBoolResult(json, UNFAVORED_FLAG, false, false);
    }

    /**
     * 根据题目id判断当前收藏状态
     * @param quizIds - to query quizs
     * @return 题目ID对应的收藏状态
     */
    public static SparseBooleanArray isFavored(List<Integer> quizIds) {
        // The list is checked by validateNullList before any request is sent.
        Preconditions.validateNullList(Preconditions.NULL_QUIZ_ID, quizIds);

        Params cond = new Params();
        // Every id is put under the same QUESTION_IDS field.
        for(int quizId : quizIds)
            cond.put(Fields.QUESTION_IDS, quizId);

        String json = UPServer.getServer().doPost(Commands.GET_FAVOR_STATE_BATCH, cond);
        // An empty body makes Gson return null, which gives an empty result.
        FavorState[] favorStates = new Gson().fromJson(json, FavorState[].class);

        SparseBooleanArray result = new SparseBooleanArray(quizIds.size());
        // Example: records {QuestionId 7, Result -1} and {QuestionId 9, Result 4} give 7→false and
        // 9→true. Ids missing from the reply are not added, and SparseBooleanArray.get returns
        // false for them by default.
        for (FavorState favorState : favorStates == null ? new FavorState[0] : favorStates) {
            result.put(favorState.quizId, !(UNFAVORED_FLAG == favorState.favorState));
        }

        return result;
    }

    /**
     * 设置题目收藏状态
     * @param quizId - 题目ID
     * @param isFavor - 是否收藏
     * @return 设置成功？
     */
    public static boolean setFavor(int quizId, boolean isFavor) {
        Params cond = new Params();
        // Favoring uses the single-id field with the FAVOR command; unfavoring reuses the batch
        // command with one id.
        cond.put(isFavor ? Fields.QUESTION_ID : Fields.QUESTION_IDS, quizId);

        String json = UPServer.getServer().doPost(isFavor ? Commands.FAVOR
                : Commands.DISFAVOR_BATCH, cond);
        return ResultExtractor.extractBoolResult(json);
    }

    /**
     * 批量取消收藏
     * @param quizIds - 题目IDs
     * @return - 操作是否成功
     */
    public static boolean disfavorBatch(int... quizIds) {

        Params cond = new Params();
        // With no arguments the request is sent with no ids.
        for (int quizId : quizIds)
            cond.put(Fields.QUESTION_IDS, quizId);

        String json = UPServer.getServer().doPost(Commands.DISFAVOR_BATCH, cond);
        return ResultExtractor.extractBoolResult(json);
    }

    /**
     * 题目被收藏状态
     */
    @SuppressWarnings("unused")
    private static class FavorState {

        @SerializedName("QuestionId")
        private int quizId;

        @SerializedName("Result")
        private int favorState;

    }
}
