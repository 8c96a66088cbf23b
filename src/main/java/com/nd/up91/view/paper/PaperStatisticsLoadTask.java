/*
 * Loads a paper's statistics by id in the background, then opens GradeStatisticsActivity with both
 * the id and the loaded statistics. The ILoading context must be an Activity.
 */
package com.nd.up91.view.paper;

import android.app.Activity;
import android.content.Intent;

import com.up91.android.domain.PaperStatistics;
import com.up91.common.android.async.ILoading;
import com.up91.common.android.async.SimpleAsyncTask;

public class PaperStatisticsLoadTask extends SimpleAsyncTask<Integer, Void, PaperStatistics> {

	/**
	 * Stored by onLoad so that onUI, which runs afterwards, can put the id into the intent.
	 */
	private Integer paperId;

	public PaperStatisticsLoadTask(ILoading loading, boolean isDialogState) {
		super(loading, isDialogState);
	}

	@Override
	protected PaperStatistics onLoad(Integer... args) throws Exception {
		paperId = args[0];
		return PaperStatistics.load(paperId);
	}

	@Override
	protected void onUI(PaperStatistics result) {
		Activity context = (Activity) getContext();
		Intent intent = new Intent(context, GradeStatisticsActivity.class);
		intent.putExtra("paper_id", paperId);
		intent.putExtra("paper_statistics_info", result);
		context.startActivity(intent);
	}

}
