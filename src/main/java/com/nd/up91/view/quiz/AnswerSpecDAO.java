/*
 * Stores answers by submitting them at once: save calls submit on the answer, which may throw
 * IllegalAnswerException. clear has nothing to remove and both restore methods return null.
 */
package com.nd.up91.view.quiz;

import android.util.SparseArray;

import com.up91.android.domain.answer.Answer;
import com.up91.android.domain.exception.IllegalAnswerException;

import java.util.List;

/**
 * AnswerSpecDAO.java
 * 
 * func:答案规格
 */

public class AnswerSpecDAO implements AnswerDAO
{
	public void save(Answer answer) throws IllegalAnswerException
	{
		answer.submit();
	}

	public void clear(List<Integer> quizIds)
	{
	}
	
	public SparseArray<Answer> restore(List<Integer> quizIds)
	{
		return null;
	}
	
	public Answer restore(int quizId)
	{
		return null;
	}
}
