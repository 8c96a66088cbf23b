/*
 * onLoad runs in doInBackground, which catches any exception it throws and returns null.
 * onPostExecute then passes the exception's message to onHandleError, or otherwise the result to
 * onUI. When showLoading is set, p is called on the host's loading object before the task runs and
 * v after delivery. v is called in a finally block, so it runs even if onUI or onHandleError
 * throws.
 */
package com.up91.common.android.async;

import android.content.Context;
import android.os.AsyncTask;

import com.up91.common.android.helper.ToastHelper;

/**
 * AsyncTask that runs onLoad in the background and hands its result to onUI, or its exception's
 * message to onHandleError, optionally behind the host's shared loading dialog.
 */
public abstract class SimpleAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /**
     * Toasted when the exception has no message.
     */
    private static final String DEFAULT_ERROR = "操作失败,请稍候重试";

    private final ILoading mLoading;
    private final boolean mShowLoading;
    /**
     * Written on the background thread and read in onPostExecute.
     */
    private Exception mException;

    public SimpleAsyncTask(ILoading loading) {
        this(loading, false);
    }

    public SimpleAsyncTask(ILoading loading, boolean showLoading) {
        mLoading = loading;
        mShowLoading = showLoading;
    }

    protected abstract Result onLoad(Params... params) throws Exception;

    protected abstract void onUI(Result result);

    /**
     * Subclasses can override this; the default toasts the message.
     */
    protected void onHandleError(String errorMsg) {
        ToastHelper.toast(getContext(), errorMsg == null ? DEFAULT_ERROR : errorMsg);
    }

    protected Context getContext() {
        return mLoading.getLoadingContext();
    }

    @Override
    protected void onPreExecute() {
        if (mShowLoading) {
            mLoading.getLoading().p();
        }
    }

    @Override
    protected final Result doInBackground(Params... params) {
        try {
            return onLoad(params);
        } catch (Exception e) {
            mException = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        try {
            if (mException != null) {
                onHandleError(mException.getMessage());
            } else {
                onUI(result);
            }
        } finally {
            if (mShowLoading) {
                // Paired with the p call in onPreExecute.
                mLoading.getLoading().v();
            }
        }
    }
}
