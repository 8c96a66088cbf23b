/*
 * Models a user's answer to one quiz: a list of sub-answers, one per sub-quiz, plus elapsed
 * milliseconds and the last verdict. A local answer comes from newInstance, is edited through its
 * sub-answers, is frozen by genActualAnswer and is sent by submit. Answers fetched with getAnswers
 * start raw, holding server data. buildFromRaw must then be called with the matching quiz before
 * their sub-answers can be read.
 */
package com.up91.android.domain.answer;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.up91.android.connect.HeaderParams;
import com.up91.android.connect.UPServer;
import com.up91.android.domain.config.Config;
import com.up91.android.domain.config.Protocol.Commands;
import com.up91.android.domain.config.Protocol.Fields;
import com.up91.android.domain.exception.IllegalAnswerException;
import com.up91.android.domain.quiz.Quiz;
import com.up91.android.domain.quiz.SubQuiz;
import com.up91.android.domain.util.Preconditions;
import com.up91.android.domain.util.ResultExtractor;
import com.up91.common.android.connect.Params;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Answer implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Rounds any remainder up: 1500 gives 1 + 1 = 2, 2000 gives 2, and 0 gives 0.
     */
    public static final int millsecond2Second(long costedMillseconds) {
        return (int) (costedMillseconds / 1000 + (costedMillseconds % 1000 == 0 ? 0 : 1));
    }
    
    /**
     * Server data for a fetched answer; non-null means subAnswers has not been built yet.
     */
    private Raw raw;

    public static Answer newInstance(Quiz quiz) {
        Answer ret = new Answer();
        ret.id = quiz.getId();
        List<SubAnswer> subAnswers = new ArrayList<SubAnswer>(quiz.getSubQuizzes().size());
        for (SubQuiz subQuiz : quiz.getSubQuizzes()) {
            subAnswers.add(SubAnswer.newInstance(subQuiz));
        }
        ret.subAnswers = subAnswers;
        return ret;
    }
    
    /**
     * Pairs each server sub-answer with the sub-quiz at the same position, so the quiz needs at
     * least as many sub-quizzes. Clearing raw afterwards makes isRaw false.
     */
    public void buildFromRaw(Quiz quiz) {
        List<SubAnswer> subAnswers = new ArrayList<SubAnswer>(quiz.getSubQuizzes().size());
        for (int i = 0; i < raw.subAnswers.length; i++) {
            Raw.AnswerResult result = raw.subAnswers[i];
            SubQuiz subQuiz = quiz.getSubQuizzes().get(i);
            subAnswers.add(SubAnswer.newInstance(subQuiz, result.answer));
        }
        this.subAnswers = subAnswers;
        this.raw = null;
    }
    
    public boolean isRaw() {
        return raw != null;
    }

    public int getId() {
        return id;
    }

    public int getCostTimeInSecond() {
        return millsecond2Second(costTime);
    }

    public long getCostTime() {
        return costTime;
    }

    public void setCostTime(long costTime) {
        this.costTime = costTime;
    }

    /**
     * 累加作答耗时（毫秒）
     */
    public long appendCostTime(long appendMilliseconds) {
        costTime += appendMilliseconds;
        return costTime;
    }

    public List<SubAnswer> getSubAnswers() {
        return subAnswers;
    }

    private int id;
    private long costTime;
    private boolean isRight;
    
    private List<SubAnswer> subAnswers;

    /**
     * A raw answer counts as answered without inspection. Otherwise every sub-answer must hold a
     * frozen actual answer.
     */
    public boolean hasAnswered() {
        if (!isRaw()) {
            for (SubAnswer sub : subAnswers) {
                // genActualAnswer 之后才有实际答案
                if (!sub.hasActualAnswer()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Caches the verdict for getLastestJudge. For fetched answers, that field starts from the
     * server result.
     */
    public boolean judge(AnswerJudge judge, Quiz quiz) {
        isRight = judge.judge(this, quiz);
        return isRight;
    }
    
    public boolean getLastestJudge() {
        return isRight;
    }

    public List<String> getGeneralActualAnswer() {
        if (!hasAnswered()) {
            throw new IllegalStateException();
        }

        List<String> answers = new ArrayList<String>();
        for (SubAnswer sub : subAnswers) {
            answers.add(sub.prepareAnswerForServer());
        }
        
        return answers;
    }
    
    /**
     * Stops at the first sub-answer that fails validation. With several sub-answers, the message
     * gets the 1-based sub-question number; with only one, the original exception is rethrown.
     */
    public void genActualAnswer() throws IllegalAnswerException {
        for (int subIdx = 0; subIdx < subAnswers.size(); subIdx++) {
            SubAnswer subAnswer = subAnswers.get(subIdx);
            try {
                subAnswer.genActualAnswer();
            } catch (IllegalAnswerException e) {
                e.printStackTrace();
                if (1 < subAnswers.size()) {
                        String msg = String.format("第%d小题%s", subIdx + 1, e.getMessage());
                    throw new IllegalAnswerException(msg);
                } else {
                    throw e;
                }
            }
        }
    }
    
    public int[] submit(long costedMillseconds) throws IllegalAnswerException {
        setCostTime(costedMillseconds);
        return submit();
    }
    
    /**
     * Sends the platform code, the question id and the cost rounded up to seconds. It then puts
     * one ANSWERS entry per sub-answer, in list order, and reads the reply with ResultExtractor.
     */
    public int[] submit() throws IllegalAnswerException {
        if (!hasAnswered()) {
            throw new IllegalAnswerException();
        }

        List<String> actualAnswer = getGeneralActualAnswer();
        Preconditions.validateNullList(Preconditions.NULL_ANSWER, actualAnswer);

        Params params = new Params();
        params.put(Fields.PLAT_CODE, Config.ORIGIN);
        params.put(Fields.QUESTION_ID, id);
        params.put(Fields.COST_SECONDS, getCostTimeInSecond());

        Params head = new Params();
        head.put(Fields.Header.CATEGORY, HeaderParams.Category.answer);
        head.put(Fields.Header.ACTION, HeaderParams.Action.save);
        head.put(Fields.Header.VALUE, id);

        for (String answer : actualAnswer) {
            params.put(Fields.ANSWERS, answer);
        }
        
        String json = UPServer.getServer().doPost(Commands.SUBMIT_ANSWER, params, head);
        
        return ResultExtractor.extractAnswerResultType(json);
    }

    /**
     * Builds one answer per returned record, in reply order. Server seconds become milliseconds
     * (45 becomes 45000), and a result of 1 marks the answer right.
     */
    public static List<Answer> getAnswers(List<Integer> ids) {
        Params params = new Params();
        for (Integer id : ids) {
            params.put(Fields.QUESTION_IDS, id.intValue());
        }
        String json = UPServer.getServer().doPost(Commands.GET_ANSWERS, params);
        List<Answer> ret = new ArrayList<Answer>(ids.size());
        Raw[] raws = new Gson().fromJson(json, Raw[].class);
        for (Raw raw : raws) {
            Answer answer = new Answer();
            answer.raw = raw;
            answer.id = raw.id;
            answer.costTime = raw.costTime * 1000;
            answer.isRight = raw.result == 1;
            ret.add(answer);
        }
        return ret;
    }
    
    /**
     * Gson shape of one fetched answer; CostSeconds is in seconds, and each Answers element holds
     * one sub-answer's server text.
     */
    private static class Raw implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("QuestionId") int id;

        @SerializedName("CostSeconds") int costTime;

        @SerializedName("Result") int result;

        @SerializedName("Answers") AnswerResult[] subAnswers;

        private class AnswerResult implements Serializable {
            private static final long serialVersionUID = 1L;
            @SerializedName("Answer") String answer;
        }
    }
}
