/*
 * Receives the loaded quiz id list together with the index of the current quiz.
 */
package com.nd.up91.view.quiz;

import java.util.List;

/**
 * OnQuizIdsLoadedListener.java
 * 
 * func:题目ID加载完成时触发的接口定义
 */

public interface OnQuizIdsLoadedListener
{
	void onQuizIdsLoaded(List<Integer> quizIds, int currIndex);
}
