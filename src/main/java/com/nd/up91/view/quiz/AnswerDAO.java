/*
 * Defines how answers keyed by quiz id are saved, restored in bulk or singly, and cleared;
 * AnswerManager delegates its storage to one implementation.
 */
package com.nd.up91.view.quiz;

import android.util.SparseArray;

import com.up91.android.domain.answer.Answer;
import com.up91.android.domain.exception.IllegalAnswerException;

import java.util.List;

public interface AnswerDAO {
    
    void save(Answer answer) throws IllegalAnswerException;
    SparseArray<Answer> restore(List<Integer> quizIds);
    Answer restore(int quizId);
    void clear(List<Integer> quizIds);
}
