/*
 * Deprecated save path. onLoad only makes sure pending answers are submitted and does not commit
 * the paper. onUI closes the current activity and opens PaperInfosActivity. The task's context
 * must be an Activity, because onUI casts it.
 */
package com.nd.up91.view.quiz;

import android.app.Activity;
import android.content.Intent;

import com.nd.up91.view.paper.PaperInfosActivity;
import com.up91.common.android.async.ILoading;
import com.up91.common.android.async.SimpleAsyncTask;

@Deprecated
public class PaperSaveTask extends SimpleAsyncTask<Integer, Void, Void> {

    public PaperSaveTask(ILoading loading, boolean showLoading) {
        super(loading, showLoading);
    }

    private Integer paperId;

    @Override
    protected Void onLoad(Integer... params) throws Exception {
        paperId = params[0];
        AnswerManager.Instance.ensurePaperSubmit();
        return null;
    }
    
    @Override
    protected void onUI(Void result) {
        Activity a = (Activity)getContext();
        Intent intent = new Intent(a, PaperInfosActivity.class);
        a.finish();
        a.startActivity(intent);
    }
}
