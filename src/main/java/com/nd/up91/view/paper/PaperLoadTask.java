/*
 * Loads one paper by id in the background, then replaces the current screen with
 * PracticePrepareActivity. It passes the paper and a new undone status so the paper starts over.
 * The ILoading context must be an Activity.
 */
package com.nd.up91.view.paper;

import android.app.Activity;
import android.content.Intent;

import com.up91.android.domain.Paper;
import com.up91.android.domain.PaperInfos;
import com.up91.common.android.async.ILoading;
import com.up91.common.android.async.SimpleAsyncTask;

public class PaperLoadTask extends SimpleAsyncTask<Integer, Void, Paper> {
    private int paperId;

    public PaperLoadTask(ILoading loading, boolean isDialogState) {
        super(loading, isDialogState);
    }

    @Override
    protected Paper onLoad(Integer... args) throws Exception {
    	paperId = args[0];
    	
    	return Paper.load(paperId);
    }

    @Override
    protected void onUI(Paper result) {
    	Activity activity = (Activity)getContext();
    	
    	Intent intent = new Intent(activity, PracticePrepareActivity.class);
    	intent.putExtra("item", result);
		intent.putExtra("status", new PaperInfos.UserStatus(result.getId(), PaperInfos.USER_STATE_UNDONE));
		// The host is closed first and the preparation screen opens in its place.
		activity.finish();
    	activity.startActivity(intent);
    }
}
