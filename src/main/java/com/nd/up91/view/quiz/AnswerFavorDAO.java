/*
 * Stores answers by submitting each one straight away, and restores them by fetching through
 * Answer.getAnswers and indexing the results by answer id.
 */
package com.nd.up91.view.quiz;

import android.util.SparseArray;

import com.up91.android.domain.answer.Answer;
import com.up91.android.domain.exception.IllegalAnswerException;

import java.util.Arrays;
import java.util.List;

public class AnswerFavorDAO implements AnswerDAO {

    @Override
    public void save(Answer answer) throws IllegalAnswerException {
        // 错题本提交
        answer.submit();
    }

    @Override
    public SparseArray<Answer> restore(List<Integer> quizIds) {
        SparseArray<Answer> result = new SparseArray<Answer>(quizIds.size());
        List<Answer> answers = Answer.getAnswers(quizIds);
        // append accepts ids in any order; if an id repeats, the last answer wins.
        for (Answer answer : answers)
            result.append(answer.getId(), answer);
        return result;
    }

    @Override
    public Answer restore(int quizId) {
        List<Answer> answers = Answer.getAnswers(Arrays.asList(quizId));
        // Takes the first result for the single id; an empty result list makes get(0) throw
        // IndexOutOfBoundsException.
        return answers.get(0);
    }

    @Override
    public void clear(List<Integer> quizIds) {
        // TODO 清空错题本
    }
}
