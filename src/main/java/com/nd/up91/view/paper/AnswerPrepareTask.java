/*
 * Prepares the shared AnswerManager for a paper in the background, then builds a QuizActivity
 * intent on the UI thread and hands it to a callback. onLoad installs an AnswerPaperDAO for the
 * mode and status. It then restores saved answers for finished or in-progress papers. For a paper
 * not yet started, it resets the paper, its answers and its memo, and marks it in progress. onUI
 * stores the mode and status in PaperMemo before building the intent. On error the manager is
 * cleared. The ILoading passed in must be an Activity and the quiz ids an ArrayList, as both are
 * cast.
 */
package com.nd.up91.view.paper;

import android.app.Activity;
import android.content.Intent;

import com.nd.up91.view.quiz.AnswerDAO;
import com.nd.up91.view.quiz.AnswerManager;
import com.nd.up91.view.quiz.AnswerPaperDAO;
import com.nd.up91.view.quiz.PaperMemo;
import com.nd.up91.view.quiz.QuizActivity;
import com.nd.up91.view.quiz.QuizEntry;
import com.nd.up91.view.quiz.QuizMode;
import com.up91.android.domain.Paper;
import com.up91.android.domain.PaperInfos;
import com.up91.common.android.async.ILoading;
import com.up91.common.android.async.SimpleAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** 
 * 准备数据并跳转到答题界面
 */
public class AnswerPrepareTask extends SimpleAsyncTask<Void, Void, Void> {

    /** 启动答题的方式 */
    private QuizMode mode;

    /**
     * onLoad may change this from not started to in progress, and navi2Quiz writes the updated
     * value to the memo.
     */
    private PaperInfos.UserStatus mStatus;

    /**
     * Kept as an ArrayList because Intent.putIntegerArrayListExtra requires one; the constructor
     * casts the list it is given.
     */
    private ArrayList<Integer> mQuizIds;

    private Callback mCallback;

    public AnswerPrepareTask(PaperInfos.UserStatus status, QuizMode mode, List<Integer> quizIds, ILoading loading, boolean showLoading) {
        super(loading, showLoading);
        this.mode = mode;
        this.mStatus = status;
        this.mQuizIds = (ArrayList<Integer>) quizIds;
        // The default callback finishes the loading activity; setCallback must be called before
        // the task reaches onUI to replace it.
        this.mCallback = new DefaultCallback((Activity) loading);
    }

    @Override
    protected Void onLoad(Void... params) throws Exception {
        AnswerDAO dao = new AnswerPaperDAO(mode, mStatus);
        AnswerManager.Instance.init(dao);
        // Any other status value leaves the manager with a fresh DAO and no answers restored or
        // cleared.
        switch (mStatus.getStatus()) {
            case PaperInfos.USER_STATE_FINISH:
            case PaperInfos.USER_STATE_DOING:
                // 如果是作答、回顾状态，恢复答案
                AnswerManager.Instance.restoreAnswer(mQuizIds);
                break;
            case PaperInfos.USER_STATE_UNDONE:
                // 1、重置paper记录，重置用户答案表
                // 2、user_status
                // 3、paper_memo->paper
                // 4、paper_memo
                Paper.reset(mStatus.getPaperId());
                // The status is moved to in progress here so navi2Quiz records that state in the
                // memo.
                mStatus.setStatus(PaperInfos.USER_STATE_DOING);
                dao.clear(mQuizIds);
                new PaperMemo(mStatus.getPaperId()).clear();
                break;
            default:
                break;
        }
        return null;
    }

    @Override
    protected void onUI(Void result) {
        navi2Quiz(mode);
    }

    /**
     * Clears the manager so a partly prepared DAO is not left behind after a failed load.
     */
    @Override
    protected void onHandleError(String errorMsg) {
        super.onHandleError(errorMsg);
        AnswerManager.Instance.clear();
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    private void navi2Quiz(QuizMode mode) {
        PaperMemo paperMemo = new PaperMemo(mStatus.getPaperId());
        // Review mode is not stored as the last mode, so resuming from the home screen reopens the
        // paper in its last answering mode.
        if (QuizMode.READING != mode) {
            paperMemo.setLastMode(mode);
        }
        // 1、设置user_status状态
        // 2、跳转到答题界面
        paperMemo.setUserStatus(mStatus.getStatus());
        Intent intent = new Intent((Activity) getContext(), QuizActivity.class);
        intent.putIntegerArrayListExtra("quiz_ids", mQuizIds);
        intent.putExtra("quiz_entry", QuizEntry.Paper);
        intent.putExtra("quiz_mode", mode);
        intent.putExtra("paper_id", mStatus.getPaperId());
        mCallback.onNavi2Quiz(intent);
    }

    public interface Callback {
        public void onNavi2Quiz(Intent intent);
    }

    /**
     * Finishes the activity before starting the quiz from it, so the screen that ran the task is
     * replaced by the quiz.
     */
    public static class DefaultCallback implements Callback {
        private Activity activity;

        public DefaultCallback(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onNavi2Quiz(Intent intent) {
            activity.finish();
            activity.startActivity(intent);
        }
    }
}
