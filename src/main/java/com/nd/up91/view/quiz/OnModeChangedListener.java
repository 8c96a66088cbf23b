package com.nd.up91.view.quiz;

/**
 * OnModeChangedListener.java
 * 
 * func:模式改变时触发的接口定义
 */

public interface OnModeChangedListener
{	
	/**
	 * 
	 * @param currMode 当前模式
	 */
	void onModeChanged(QuizMode currMode);
}
