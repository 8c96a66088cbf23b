/*
 * Models a mock exam paper and its parts, and wraps the server calls around one. load fetches a
 * paper by id, getSubmittedQuizIds reads which questions the user has answered, submit saves
 * answers, reset restarts the attempt, and commit hands the paper in and returns the statistics.
 * submit, reset and commit all post to the same PAPER_SAVE command and differ only in the extra
 * field they send: the answer list, PAPER_BEGIN or PAPER_COMMIT. Every call builds its own Params
 * and Gson, so the static methods share no state.
 */
package com.up91.android.domain;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.up91.android.connect.UPServer;
import com.up91.android.domain.answer.Answer;
import com.up91.android.domain.answer.ServerUserAnswer;
import com.up91.android.domain.config.Config;
import com.up91.android.domain.config.Protocol.Commands;
import com.up91.android.domain.config.Protocol.Fields;
import com.up91.common.android.connect.Params;
import com.up91.common.android.exception.OperationFailException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 模拟卷实体
 * 
 */
public class Paper implements Serializable {
    private static final long serialVersionUID = 1L;
    
    @SerializedName("Id")
    private int id;
    @SerializedName("BankId")
    private int bankId;
    @SerializedName("Title")
    private String title;
    @SerializedName("QuestionCount")
    private int quizCount;
    @SerializedName("SubQuestionCount")
    private int subQuizCount;
    @SerializedName("TotalScore")
    private float totalScore;
    @SerializedName("CompletionSeconds")
    private int completionSeconds;
    @SerializedName("AreaIds")
    private List<Integer> areaIds;
    @SerializedName("Year")
    private int year;
    @SerializedName("CreateTime")
    private String createTime;
    @SerializedName("PaperPart")
    private List<PaperPart> paperPart;  //试卷各部分
    
    /**
     * One section of the paper; QuestionIds lists the question ids in this section, which
     * getQuizIds joins across sections.
     */
    public class PaperPart implements Serializable {
        private static final long serialVersionUID = 1L;
        
        @SerializedName("Title")
        private String partTitle;
        @SerializedName("QuestionCount")
        private int partQuizCount;
        @SerializedName("SubQuestionCount")
        private int partSubQuizCount;
        @SerializedName("TotalScore")
        private float partTotalScore;
        @SerializedName("Summary")
        private String partSummary;
        @SerializedName("CompletionSeconds")
        private int partcompletionSeconds;
        @SerializedName("QuestionIds")
        private List<Integer> partQuizIds;
        
        
        public List<Integer> getPartQuizIds() {
            return partQuizIds;
        }
    }
    
    
    /**
     * 加载模拟卷数据
     * 
     * @param paperId
     * @return
     */
    public static Paper load(int paperId) {
        Params params = new Params();
        params.put(Fields.PAPER_IDS, paperId);
        String json = UPServer.getServer().doGet(
        		Commands.GET_PAPER, params);
        // The server answers with an array even for a single id, so only its first element is
        // returned; the array must hold at least one paper.
        Paper[] ps = new Gson().fromJson(json, Paper[].class);
        
        return ps[0];
    }
    
    /**
     * 获得所有部分的小题Id列表
     * @return
     */
    public List<Integer> getQuizIds() {
    	List<Integer> quizIds = new ArrayList<Integer>();
    	List<PaperPart> paperParts = getPaperPart();
    	// Keeps part order, and a part with a null id list adds nothing: parts holding [4, 5],
    	// then null, then [6] give [4, 5, 6].
    	for (int i = 0; i < paperParts.size(); i++) {
    		if (paperParts.get(i).getPartQuizIds() != null) {
    			quizIds.addAll(paperParts.get(i).getPartQuizIds());
    		}
    	}
		return quizIds;
    }
    
    
    /**
     * 提交模拟试卷答案
     * 
     * @param paperId
     * @param answers
     * @throws OperationFailException 提交操作失败
     */
    public static void submit(int paperId, Answer... answers) 
            throws OperationFailException {
        Params params = new Params();
        params.put(Fields.PLAT_CODE, Config.ORIGIN);
        params.put(Fields.PAPER_ID, paperId);
        // A null answers array sends no answer field at all, while an empty one still sends the
        // JSON text [] .
        if (answers != null) {
            List<ServerUserAnswer> serverAnswers = new LinkedList<ServerUserAnswer>();
            for (Answer answer : answers) {
                // Each Answer is copied into the server's shape: its actual answer, its id as
                // quizId, and its cost time in seconds.
                ServerUserAnswer serverAnswer = new ServerUserAnswer();
                serverAnswer.answers = answer.getGeneralActualAnswer();
                serverAnswer.quizId = answer.getId();
                serverAnswer.costTime = answer.getCostTimeInSecond();
                serverAnswers.add(serverAnswer);
            }
            
            String plainAnswers = new Gson().toJson(serverAnswers);
            params.put(Fields.PAPER_USERANSWERS, plainAnswers);
        }
        String result = UPServer.getServer().doPost(Commands.PAPER_SAVE, params);
        Boolean isSucc = new Gson().fromJson(result, boolean.class);
        // Anything other than JSON true, such as false or an empty reply that parses to null,
        // raises OperationFailException.
        if (Boolean.TRUE != isSucc) {
            throw new OperationFailException("答案提交操作失败");
        }
    }
    
    /**
     * 重制初始化作答数据
     * 
     * @param paperId
     * @throws OperationFailException 提交操作失败
     */
    public static void reset(int paperId) 
            throws OperationFailException {
        Params params = new Params();
        params.put(Fields.PLAT_CODE, Config.ORIGIN);
        params.put(Fields.PAPER_ID, paperId);
        // With PAPER_BEGIN set and no answers, this PAPER_SAVE post serves as the reset.
        params.put(Fields.PAPER_BEGIN, true);
        String result = UPServer.getServer().doPost(Commands.PAPER_SAVE, params);
        Boolean isSucc = new Gson().fromJson(result, boolean.class);
        if (Boolean.TRUE != isSucc) {
            throw new OperationFailException("重置作答记录操作失败");
        }
    }
    
    /**
     * 提交并获取试卷统计结果
     * 
     * @param paperId
     * @return
     */
    public static PaperStatistics commit(int paperId) {
    	
    	Params params = new Params();
    	params.put(Fields.PLAT_CODE, Config.ORIGIN);
    	params.put(Fields.PAPER_ID, paperId);
    	// PAPER_COMMIT turns the same PAPER_SAVE post into the final hand-in, and the reply is a
    	// statistics object rather than a boolean.
    	params.put(Fields.PAPER_COMMIT, true);
    	String result = UPServer.getServer().doPost(Commands.PAPER_SAVE, params);
    	return new Gson().fromJson(result, PaperStatistics.class);
    }
    
    /**
     * 获取作答的记录
     * @param paperId
     * @return 无记录时返回 null
     */
    public static int[] getSubmittedQuizIds(int paperId) {
    	int[] subQuizIds = null;
    	Params params = new Params();
    	params.put(Fields.PAPER_IDS, paperId);
    	String json = UPServer.getServer().doGet(
    			Commands.PAPER_USER_ANSWER, params);
    	int[][] result = new Gson().fromJson(json, int[][].class);
    	// Only a reply of exactly one non-null row counts as a record; any other shape returns
    	// null.
    	if (1 == result.length && result[0] != null) {
    		for (int i = 0; i < result[0].length; i++) {
    			// Signs are dropped in place so callers get magnitudes only; for example, a reply
    			// row [-12, 7] becomes [12, 7].
    			result[0][i] = Math.abs(result[0][i]);
    		}
    		subQuizIds = result[0];
    	}
    	
    	return subQuizIds;
    }
    
    /**
     * 作答状态
     * 
     */
    public static final class Status {
        /** 未开始 */
        public static final int NOT_YET = 0;
        
        /** 未完成 */
        public static final int UNFINISHED = 1;
        
        /** 已完成 */
        public static final int FINISHED = 2;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }


    public int getQuizCount() {
        return quizCount;
    }


    public float getTotalScore() {
        return totalScore;
    }


    public int getCompletionSeconds() {
        return completionSeconds;
    }

    public List<PaperPart> getPaperPart() {
        return paperPart;
    }
}
