package com.nd.up91.view.quiz;

/**
 * OnQuizChangedListener.java
 * 
 * func:当前题改变时触发的接口定义
 */

public interface OnQuizChangedListener
{
	/***
	 * 题目改变时触发
	 * @param oldIndex 旧的题目索引
	 * @param newIndex 新的题目索引
	 */
	void onQuizChanged(int oldIndex, int newIndex);
}
