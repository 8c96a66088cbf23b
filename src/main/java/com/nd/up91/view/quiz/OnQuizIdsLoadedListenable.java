/*
 * Keeps listeners to be told when the quiz ids are loaded, and passes the ids and current index to
 * each in registration order.
 */
package com.nd.up91.view.quiz;

import java.util.ArrayList;
import java.util.List;

/**
 * OnQuizIdsLoadedListenable.java
 * 
 * func:题目ID加载完成监听器的注册与通知
 */

public class OnQuizIdsLoadedListenable
{
	private List<OnQuizIdsLoadedListener> mOnQuizIdsLoadedListeners = new ArrayList<OnQuizIdsLoadedListener>();
	
	public void registerOnQuizIdsLoadedListener(OnQuizIdsLoadedListener listener)
	{
		mOnQuizIdsLoadedListeners.add(listener);
	}
	
	public void unregisterOnQuizIdsLoadedListener(OnQuizIdsLoadedListener listener)
	{
		mOnQuizIdsLoadedListeners.remove(listener);
	}
	
	public void notifyOnQuizIdsLoaded(List<Integer> quizIds, int currIndex)
	{
		// Duplicates are each notified; changing the list from inside a callback makes the
		// iterator throw ConcurrentModificationException.
		for(OnQuizIdsLoadedListener listener : mOnQuizIdsLoadedListeners)
			listener.onQuizIdsLoaded(quizIds, currIndex);
	}
}
