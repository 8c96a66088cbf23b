/*
 * Parses JSON response bodies into question ID lists, per-answer result codes and a success flag.
 * Parse failures are wrapped in the app's exceptions: NullDataException for ID lists and
 * unreadable flags, OperationFailException for answer results and for a flag meaning failure.
 */
package com.up91.android.domain.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.up91.common.android.exception.NullDataException;
import com.up91.common.android.exception.OperationFailException;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 封装一些数据解析逻辑可重用的方法
 *
 */
public class ResultExtractor {

    private static final int SUCC_FLAG = 1;

    private static final int FAILED_FLAG = 0;

    public static List<Integer> extractQuestionIds(String json) {
        try {
            // 获取题目id列表
            String idsStr = new JSONObject(json).getString("QuestionIds");
            // 将题号集合转换为对象
            Type type = new TypeToken<List<Integer>>(){}.getType();
            List<Integer> result = new Gson().fromJson(idsStr, type);
            // A null or empty list is handled like a parse error and caught below as
            // NullDataException.
            if(result == null || result.size() == 0) throw new IllegalStateException();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            throw new NullDataException(e);
        }
    }


    public static int[] extractAnswerResultType(String json) {
        // 答案比对结果转换为对象
        try {
            String resultInts = new JSONObject(json).getString("Result");
            // A Result of "[1,0,1]" gives {1, 0, 1}; an empty array is rejected below as
            // OperationFailException.
            int[] result = new Gson().fromJson(resultInts, int[].class);
            if(result == null || result.length == 0)
                throw new IllegalStateException();
            return result;
        } catch(Exception e) {
            e.printStackTrace();
            throw new OperationFailException(e);
        }
    }

    public static boolean extractBoolResult(String json) {
        // Default: Result 1 returns true, and any other value throws OperationFailException.
        return extractBoolResult(json, SUCC_FLAG, true, true);
    }

    /**
     * With flag 1, flagStandFor true and falseWithException false, Result 1 returns true and
     * Result 0 returns false. With falseWithException true a mismatch reaches the throw after the
     * try, so it is not turned into NullDataException.
     */
    public static boolean extractBoolResult(String json, int flag, boolean flagStandFor, boolean falseWithException) {
        try {
            JSONObject jObj;
            // For an array body only the first object is read; a null json fails at startsWith and
            // becomes NullDataException.
            if(json.startsWith("[")) {
                jObj = new JSONArray(json).getJSONObject(0);
            }
            else {
                jObj = new JSONObject(json);
            }
            int resultFlag = jObj.getInt("Result");
            if(flag == resultFlag) return flagStandFor;
            else {
                if(!falseWithException) return !flagStandFor;
            }
        } catch (Exception e) {
            throw new NullDataException();
        }
        throw new OperationFailException();
    }

}
