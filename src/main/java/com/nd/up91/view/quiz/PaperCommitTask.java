/*
 * Commits a paper in the background. onLoad first makes sure pending answers are submitted, then
 * commits the paper and returns its statistics. onUI closes the current activity and opens
 * GradeStatisticsActivity with the paper id and those statistics.
 */
package com.nd.up91.view.quiz;

import android.app.Activity;
import android.content.Intent;

import com.nd.up91.view.paper.GradeStatisticsActivity;
import com.up91.android.domain.Paper;
import com.up91.android.domain.PaperStatistics;
import com.up91.common.android.async.ILoading;
import com.up91.common.android.async.SimpleAsyncTask;

public class PaperCommitTask extends SimpleAsyncTask<Integer, Void, PaperStatistics> {

    public PaperCommitTask(ILoading loading, boolean showLoading) {
        super(loading, showLoading);
    }

    private Integer paperId;

    @Override
    protected PaperStatistics onLoad(Integer... params) throws Exception {
        // Kept so onUI can pass the id on.
        paperId = params[0];
        AnswerManager.Instance.ensurePaperSubmit();
        return Paper.commit(paperId);
    }
    
    @Override
    protected void onUI(PaperStatistics result) {
        // 提交之后跳转到结果页面
        Activity a = (Activity)getContext();
        // The task's context must be an Activity, because onUI casts it.
        a.finish();
        Intent intent = new Intent(a, GradeStatisticsActivity.class);
        intent.putExtra("paper_id", paperId);
        intent.putExtra("paper_statistics_info", result);
        a.startActivity(intent);
    }
}
