/*
 * Keeps itself in a static field when afterCreate runs, so getInstance returns null before that.
 */
package com.up91.common.android.widget;

import android.app.Application;

import com.up91.common.android.App;

public class UIApp extends App {

    private static UIApp sInstance;

    public static Application getInstance() {
	return sInstance;
    }

    @Override
    protected void afterCreate() {
	sInstance = this;
    }

    @Override
    protected void beforeExit() {
	
    }

}
