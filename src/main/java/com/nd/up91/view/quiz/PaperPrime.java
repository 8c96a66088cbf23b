/*
 * Caches a paper's fixed data in a preference file named per paper, such as paper_42_prime:
 * completion seconds, total score, quiz count and the quiz id list. The file name has no user id,
 * so unlike PaperMemo it is shared across users.
 */
package com.nd.up91.view.quiz;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nd.up91.common.UPApp;
import com.up91.common.android.helper.SPrefHelper;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 
 * PaperPrime.java
 * 
 * func:试卷primary数据
 */

public class PaperPrime
{
	private static final String PAPER_PRIME = "paper_%d_prime";
	private static final String PAPER_COMPLETION_SECONDES = "paper_completion_secondes";
	private static final String PAPER_TOTAL_SCORE = "paper_total_score";
	private static final String PAPER_QUIZ_COUNT = "paper_quiz_count";
	private static final String PAPER_QUIZ_IDS = "paper_quiz_ids";

	private SPrefHelper pref;

	public PaperPrime(int paperId)
	{
		pref = new SPrefHelper(UPApp.getApplication(), String.format(PAPER_PRIME, paperId));
	}
	
	public int getCompletionSeconds()
	{
		return pref.getInt(PAPER_COMPLETION_SECONDES);
	}
	
	public void setCompletionSeconds(int completionSeconds)
	{
		pref.put(PAPER_COMPLETION_SECONDES, completionSeconds);
	}
	
	public float getTotalScore()
	{
		return pref.getFloat(PAPER_TOTAL_SCORE);
	}
	
	public void setTotalScore(float totalScore)
	{
		pref.put(PAPER_TOTAL_SCORE, totalScore);
	}
	
	public int getQuizCount()
	{
		return pref.getInt(PAPER_QUIZ_COUNT);
	}
	
	public void setQuizCount(int quizCount)
	{
		pref.put(PAPER_QUIZ_COUNT, quizCount);
	}
	
	/**
	 * The ids are stored as Gson JSON and read back with a TypeToken, so the list keeps Integer
	 * elements. For example, [3, 5, 8] is stored as the string [3,5,8].
	 */
	public List<Integer> getQuizIds()
	{
		String json = pref.getString(PAPER_QUIZ_IDS);
		Type type = new TypeToken<List<Integer>>(){}.getType();     
		return new Gson().fromJson(json, type);
	}
	
	public void setQuizIds(List<Integer> quizIds)
	{
		pref.put(PAPER_QUIZ_IDS, new Gson().toJson(quizIds));
	}
}
