/*
 * Models a note on a question as parsed by Gson, with CreateTime read through an MS-style date
 * adapter in from. Static methods list the user's notes, fetch the user's note for one question
 * and list other users' notes. listAllNotesByQuestion merges the last two with the user's note
 * first. Instance methods submit this note or upvote (digg) another's. Submissions are judged by
 * ResultExtractor, while digg uses the three-value Result read by extractTriologicResult.
 */
package com.up91.android.domain;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.up91.android.connect.HeaderParams;
import com.up91.android.connect.UPServer;
import com.up91.android.domain.config.Protocol.Commands;
import com.up91.android.domain.config.Protocol.Fields;
import com.up91.android.domain.util.ResultExtractor;
import com.up91.common.android.connect.Params;
import com.up91.common.android.exception.NullDataException;
import com.up91.common.android.exception.OperationFailException;
import com.up91.common.android.json.MSStyleDateSeserializer;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * 笔记<br><br>
 * <b>培迭:</b>
 * <ul>
 *          <li> 笔记模型
 *          <li> 笔记模块操作API封装
 * </ul>
 */
public class Note {

    /**
     * Result codes of a digg reply, read by extractTriologicResult.
     */
    private static final int NO_EXISTED_FLAG = 1;
    private static final int DONE_ALREADY_FLAG = 2;
    private static final int SUCC_FLAG = 3;
    public static final int NOTE_CONTENT_MAX_LENGTH = 200;

    @SerializedName("Id")
    private int id;
    @SerializedName("UserId")
    private int userId;
    @SerializedName("QuestionId")
    private int questionId;
    @SerializedName("CreateTime")
    private Date createTime;
    @SerializedName("NickName")
    private String nickName;
    @SerializedName("Content")
    private String content;
    @SerializedName("DiggCount")
    private int digCount;

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public int getQuestionId() {
        return questionId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getContent() {
        return content;
    }

    public int getDigCount() {
        return digCount;
    }

    public Date getCreateTime() {
        return createTime;
    }

    /**
     * Sets only the fields a submission sends; id, user, time, nickname and count stay at
     * defaults.
     */
    public Note(int questionId, String content) {
        this.questionId = questionId;
        this.content = content;
    }

    /**
     * 提取结果成为boolean
     *
     * @param json
     * @return 顶成功为true，已顶过为false
     * @throws NullDataException - 数据异常
     */
    private static boolean extractTriologicResult(String json) {
        int result;
        try {
            // A missing or non-numeric Result, or an unparsable body, becomes NullDataException.
            result = new JSONObject(json).getInt("Result");
        } catch (Exception e) {
            throw new NullDataException();
        }

        // Example: 3 gives true, 2 gives false (already upvoted), 1 throws OperationFailException,
        // and any other value throws NullDataException.
        switch (result) {
            case NO_EXISTED_FLAG:
                throw new OperationFailException("你要顶的笔记不存在");
            case DONE_ALREADY_FLAG:
                return false;
            case SUCC_FLAG:
                return true;
            default:
                throw new NullDataException();
        }
    }

    private static List<Note> from(String json) {
        Type type = new TypeToken<List<Note>>() {}.getType();
        // A new Gson with the Date adapter is built on each call; an empty body yields null, which
        // callers receive unchanged.
        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new MSStyleDateSeserializer()).create();
        return gson.fromJson(json, type);
    }

    /**
     * 提交指定题目ID的笔记。<br>
     * <b>warning</b> 优先使用submit()
     * @param questionId - 待提交笔记题目ID
     * @param content - 笔记内容
     * @return 是否成功
     */
    @Deprecated
    public static boolean submit(int questionId, String content) {

        Params cond = new Params();
        cond.put(Fields.QUESTION_ID, questionId);
        cond.put(Fields.NOTE_CONTENT, content);

        Params headerParams =new Params();
        headerParams.put(Fields.Header.CATEGORY, HeaderParams.Category.note);
        headerParams.put(Fields.Header.ACTION, HeaderParams.Action.save);
        headerParams.put(Fields.Header.VALUE, questionId);
        // Posts only the body fields; the instance submit() also sends category note, action save
        // and the question id as headers.
        String json = UPServer.getServer().doPost(Commands.SUBMIT_MY_NOTE, cond);
        return ResultExtractor.extractBoolResult(json);

    }

    public boolean submit(){

        Params cond = new Params();
        cond.put(Fields.QUESTION_ID, questionId);
        cond.put(Fields.NOTE_CONTENT, content);

        Params headerParams =new Params();
        headerParams.put(Fields.Header.CATEGORY, HeaderParams.Category.note);
        headerParams.put(Fields.Header.ACTION, HeaderParams.Action.save);
        headerParams.put(Fields.Header.VALUE, questionId);
        // The question id goes both in the body and as the header value.
        String json = UPServer.getServer().doPost(Commands.SUBMIT_MY_NOTE, cond, headerParams);

        return ResultExtractor.extractBoolResult(json);
    }

    /**
     * 列出自己的笔记
     * @param pageIndex
     * @param pageSize
     * @return 笔记列表
     */
    public static List<Note> listMyNotes(int pageIndex, int pageSize){
        Params cond = new Params();
        cond.put(Fields.PAGE_INDEX, pageIndex);
        cond.put(Fields.PAGE_SIZE, pageSize);
        // Returns null for an empty body, since from passes Gson's null through.
        String json = UPServer.getServer().doPost(Commands.LIST_MY_NOTE, cond);

        return from(json);
    }

    /**
     * 获取指定笔记
     * @param questionId 题目ID
     * @return 笔记（收到笔记根据questionId过滤，最多一个）
     */
    public static Note getMyNote(int questionId){
        Params cond = new Params();
        cond.put(Fields.QUESTION_ID, questionId);
        // Same command as listMyNotes but filtered by question id and without paging. Only the
        // first note is kept, and null is returned when the reply is null or empty.
        String json = UPServer.getServer().doPost(Commands.LIST_MY_NOTE, cond);

        List<Note> result = from(json);
        return (null != result && 1 <= result.size()) ? result.get(0) : null;
    }

    /**
     * 列出其他人笔记
     * @param questionId 题目ID
     * @param count 要查询的数量
     * @return - 笔记列表
     */
    public static List<Note> listOthersNotes(int questionId, int count) {

        Params cond = new Params();
        cond.put(Fields.QUESTION_ID, questionId);
        cond.put(Fields.NOTE_COUNT, count);

        String json = UPServer.getServer().doPost(Commands.LIST_OTHERS_NOTE, cond);
        return from(json);
    }


    /**
     * 顶笔记
     */
    public boolean digg() {
        // The target is identified by this note's question id and author id, not its note id. This
        // needs an instance parsed from the server, where userId is filled.
        Params cond = new Params();
        cond.put(Fields.QUESTION_ID, questionId);
        cond.put(Fields.NOTE_USER_ID, userId);
        String json = UPServer.getServer().doPost(Commands.DIGG_OTHERS_NOTE, cond);
        return extractTriologicResult(json);
    }

    /**
     * 列出题目的全部笔记，自己的笔记在最前
     *
     * @param questionId 题目Id
     * @param othersCount 其他人笔记数量
     * @return 笔记列表
     */
    public static List<Note> listAllNotesByQuestion(int questionId, int othersCount) {

        // Two requests made one after the other; either can throw and stop the merge.
        Note myNote = getMyNote(questionId);
        List<Note> othersNotes = listOthersNotes(questionId, othersCount);

        // Never null. The user's note, if any, is at index 0, followed by the others in server
        // order.
        LinkedList<Note > result = new LinkedList<>();
        if (null != myNote)
            result.add(0, myNote);

        if (null != othersNotes && 0 < othersNotes.size())
            result.addAll(othersNotes);

        return result;
    }
}
