/*
 * Keeps one shared in-memory map from quiz id to Answer, plus the AnswerDAO that stores those
 * answers, and judges answers against quizzes. init must run first to pick the DAO and reset the
 * map. restoreAnswer then replaces the map with what the DAO holds, prepareAnswer fills gaps as
 * quizzes are shown, and submitAnswer passes one entry back to the DAO. The counting methods walk
 * the map in ascending quiz-id order, and ensurePaperSubmit works only when the DAO is an
 * AnswerPaperDAO.
 */
package com.nd.up91.view.quiz;

import android.util.SparseArray;

import com.up91.android.domain.answer.Answer;
import com.up91.android.domain.answer.AnswerJudge;
import com.up91.android.domain.answer.SubAnswer;
import com.up91.android.domain.exception.IllegalAnswerException;
import com.up91.android.domain.quiz.Quiz;
import com.up91.android.domain.quiz.SubQuiz;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public enum AnswerManager implements AnswerJudge {
    /**
     * The single enum constant is the shared instance, so every caller sees the same map and DAO.
     */
    Instance;

    private SparseArray<Answer> mAnswers = new SparseArray<Answer>();
    private AnswerDAO mAnswerDAO;
    public boolean hasEverSuccInSubmit;

    public void init(AnswerDAO dao) {
        // Each init resets this flag; a null dao falls back to AnswerSpecDAO, and the map starts
        // empty.
        this.hasEverSuccInSubmit = false;
        mAnswerDAO = dao;
        if (mAnswerDAO == null) {
            mAnswerDAO = new AnswerSpecDAO();
        }
        mAnswers = new SparseArray<Answer>();
    }

    public void clear() {
        if (mAnswers != null) {
            mAnswers.clear();
        }
    }

    public void restoreAnswer(List<Integer> quizIds) {
        // Replaces the whole map. AnswerPaperDAO returns an empty one for statuses other than 1
        // and 2.
        mAnswers = mAnswerDAO.restore(quizIds);
    }

    /**
     * exception handler in {@link #mAnswerDAO.save(Answer)} and {@link Answer.submit()}
     * 
     * @param quizId
     * @throws IllegalAnswerException
     */
    public void submitAnswer(int quizId) throws IllegalAnswerException {
        // Passes whatever the map holds for the id, which is null if prepareAnswer never ran for
        // it; failures surface from the DAO's save.
        mAnswerDAO.save(mAnswers.get(quizId));
    }

    @Override
    public boolean judge(Answer answer, Quiz quiz) {
        List<SubAnswer> subAnswers = answer.getSubAnswers();
        List<SubQuiz> subQuizzes = quiz.getSubQuizzes();
        // Ids and sub-quiz counts must match before the pairwise comparison, because sub answers
        // are paired with sub quizzes by index.
        if (answer.getId() != quiz.getId() || subAnswers.size() != subQuizzes.size()) {
            throw new IllegalArgumentException("答案与题目不匹配, 可能是题目有变更");
        }
        for (int i=0; i<subAnswers.size(); ++i) {
            SubAnswer subAnswer = subAnswers.get(i);
            SubQuiz subQuiz = subQuizzes.get(i);
            // Arrays.equals compares element by element. With expected {A} and {C} against actual
            // {A} and {B}, the second pair differs, so the answer is judged wrong.
            if (!Arrays.equals(subQuiz.getExpectedAnswer(), subAnswer.getActualAnswer())) {
                return false;
            }
        }
        return true;
    }
    
    public boolean judgeSub(SubAnswer subAnswer, SubQuiz subQuiz) {
        return Arrays.equals(subQuiz.getExpectedAnswer(), subAnswer.getActualAnswer());
    }

    /**
     * 已有答案
     * 
     * @param quizId
     * @return
     */
    public boolean hasAnswered(int quizId) {
        Answer answer = getAnswer(quizId);
        return answer != null && answer.hasAnswered();
    }

    /**
     * 获取已保存答案
     * 
     * @param quizId
     * @return
     */
    public Answer getAnswer(int quizId) {
        return mAnswers.get(quizId);
    }

    public Answer prepareAnswer(Quiz quiz) {
        // A key restored with a null value also takes the first branch, so a fresh answer replaces
        // it.
        Answer answer = getAnswer(quiz.getId());
        if (answer == null) {
            answer = Answer.newInstance(quiz);
            mAnswers.put(quiz.getId(), answer);
        } else if (answer.isRaw()) {
            // A restored answer still in raw form is built against the quiz before use.
            answer.buildFromRaw(quiz);
        }
        return answer;
    }

    public SubAnswer getSubAnswer(Quiz quiz, SubQuiz subQuiz) {
        Answer answer = prepareAnswer(quiz);
        // Sub answers follow the same order as the quiz's children, so the child's index picks its
        // answer.
        int index = quiz.getIndexOfChild(subQuiz);
        return answer.getSubAnswers().get(index);
    }

    public boolean hasAnsweredLocal() {
        boolean hasAnsweredLocal = false;
        for (int i=0; i<mAnswers.size(); ++i) {
            // The loop stops at the first answered entry; hasAnswered counts null entries as
            // unanswered.
            if (hasAnswered(mAnswers.keyAt(i))) {
                hasAnsweredLocal = true;
                break;
            }
        }
        return hasAnsweredLocal;
    }

    public int getAnsweredCount() {
        int answeredCount = 0;
        for (int i=0; i<mAnswers.size(); ++i) {
            if (hasAnswered(mAnswers.keyAt(i)))
                answeredCount++;
        }
        return answeredCount;
    }
    
    public List<Answer> getAnsweredList() {
        List<Answer> answered = new LinkedList<Answer>();
        for (int i=0; i<mAnswers.size(); ++i) {
            Answer answer = mAnswers.valueAt(i);
            if (hasAnswered(mAnswers.keyAt(i))) {
                answered.add(answer);
            }
        }
        return answered;
    }

    public int getWrongCount() {
        int wrongCount = 0;
        for (int i=0; i<mAnswers.size(); ++i) {
            Answer answer = mAnswers.valueAt(i);
            // Only answered entries whose latest judgement is false count as wrong.
            if (hasAnswered(mAnswers.keyAt(i)) && !answer.getLastestJudge()) {
                wrongCount++;
            }
        }
        return wrongCount;
    }
    
    public List<Integer> getWrongQuizIds() {
        ArrayList<Integer> answeredWrongQuizIds = new ArrayList<Integer>(mAnswers.size());
        for (int i=0; i<mAnswers.size(); ++i) {
            Answer answer = mAnswers.valueAt(i);
            if (hasAnswered(mAnswers.keyAt(i)) && !answer.getLastestJudge()) {
                answeredWrongQuizIds.add(answer.getId());
            }
        }
        // The list starts with the map's size as its capacity and is trimmed to the number of
        // wrong ids found.
        answeredWrongQuizIds.trimToSize();
        return answeredWrongQuizIds;
    }

    public int getAnswerIndex(int quizId) {
        // SparseArray keys are sorted, so this is the id's rank among stored ids in ascending
        // order, or a negative value when the id is absent.
        return mAnswers.indexOfKey(quizId);
    }
    
    public void ensurePaperSubmit() {
        // The cast throws ClassCastException unless init received an AnswerPaperDAO.
        Set<Integer> failedSubmit = ((AnswerPaperDAO)mAnswerDAO).getFailedSubmitQuizIds();
        if (!failedSubmit.isEmpty()) {
            ArrayList<Answer> list = new ArrayList<Answer>(failedSubmit.size());
            for (int quizId : failedSubmit) {
                // Looks up the current answer for each failed id and resubmits them all in one
                // call, after which the DAO empties its failed set.
                list.add(mAnswers.get(quizId));
            }
            ((AnswerPaperDAO)mAnswerDAO).retryFailedSubmit(list.toArray(new Answer[list.size()]));
        }
    }
}
