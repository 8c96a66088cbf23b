/*
 * Loads one quiz in the background from the first id passed to execute, unboxing the ids with
 * ArrayUtils.toPrimitive before calling Quiz.loadQuizWithRepalceImg.
 */
package com.nd.up91.view.paper;

import com.up91.android.domain.quiz.Quiz;
import com.up91.common.android.async.ILoading;
import com.up91.common.android.async.SimpleAsyncTask;

import org.apache.commons.lang3.ArrayUtils;

public class PaperQuizLoadTask extends SimpleAsyncTask<Integer, Integer, Quiz> {
	
	public PaperQuizLoadTask(ILoading loading) {
		super(loading);
	}

	@Override
	protected Quiz onLoad(Integer... infos) throws Exception {
		  int quizId =  ArrayUtils.toPrimitive(infos)[0];
		  return Quiz.loadQuizWithRepalceImg(quizId);
	}

	@Override
	protected void onUI(Quiz result) {
		
	}

}
