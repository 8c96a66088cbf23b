/*
 * Keeps an ordered list of mode listeners and calls each one with the new mode, in registration
 * order.
 */
package com.nd.up91.view.quiz;

import java.util.ArrayList;
import java.util.List;

/**
 * OnModeChangedListenable.java
 * 
 * func:模式改变监听器的注册与通知
 */

public class OnModeChangedListenable
{
	private List<OnModeChangedListener> mOnModeChangedListeners = new ArrayList<OnModeChangedListener>();
	
	public void registerOnModeChangedListener(OnModeChangedListener listener)
	{
		mOnModeChangedListeners.add(listener);
	}
	
	public void unregisterOnModeChangedListener(OnModeChangedListener listener)
	{
		mOnModeChangedListeners.remove(listener);
	}
	
	public void notifyOnModeChanged(QuizMode currMode)
	{
		// A listener registered twice is called twice, and unregister removes one occurrence.
		// Registering or unregistering inside a callback makes the iterator throw
		// ConcurrentModificationException.
		for(OnModeChangedListener listener : mOnModeChangedListeners)
			listener.onModeChanged(currMode);
	}
	
	public void clearListener()
	{
		mOnModeChangedListeners.clear();
	}
}
