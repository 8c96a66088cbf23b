/*
 * Reference-counted loading dialog: each p() raises the count and shows a lazily created progress
 * dialog, each v() lowers it and cancels the dialog at zero, so overlapping tasks share one
 * dialog.
 */
package com.up91.common.android.async;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class Loading {
    private Context mContext;
    private Dialog mDialog;
    private int mSemaphore;

    public Loading(Context context) {
        mContext = context;
    }

    public void p() {
        mSemaphore++;
        if (mDialog == null) {
            initDialog();
        }
        mDialog.show();
    }

    public void v() {
        mSemaphore--;
        if(mSemaphore == 0 && mDialog != null) {
            mDialog.cancel();
        }
        if(mSemaphore < 0) {
            mSemaphore = 0;
        }
    }

    private void initDialog() {
        mDialog = new ProgressDialog(mContext);
        // Not user-cancelable, so only v() closes it.
        mDialog.setCancelable(false);
    }
}
