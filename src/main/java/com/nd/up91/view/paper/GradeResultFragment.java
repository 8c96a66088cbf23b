/*
 * Shows a finished paper's result. The score, average score and average time come from
 * PaperStatistics in the intent. The total score and time allowed come from PaperPrime. The
 * correct rate and time spent are computed here. fillInData computes the values and marks the
 * paper finished in PaperMemo; setData then writes them to the views bound in onCreateView. The
 * review button reruns AnswerPrepareTask in reading mode with a finished status. The retest button
 * opens a reset confirmation dialog.
 */
package com.nd.up91.view.paper;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nd.up91.c1774.R;
import com.nd.up91.view.quiz.PaperMemo;
import com.nd.up91.view.quiz.PaperPrime;
import com.nd.up91.view.quiz.QuizMode;
import com.up91.android.domain.PaperInfos;
import com.up91.android.domain.PaperStatistics;
import com.up91.common.android.async.ILoading;
import com.up91.common.android.helper.L;

import java.util.List;

public class GradeResultFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "GradeResultFragment";

    private int mPaperId;
    private PaperPrime mPaperPrime;
    private PaperStatistics mGradeResultInfo;
    
    // 成绩
    private TextView mUserScore;
    // 平均分
    private TextView mUserScoreRate;

    private TextView mUserCorrectRate;

    /**
     * Time spent, preformatted with larger digits for the minute and second fields.
     */
    private SpannableString mUserCostSecond;
    private int mAvgCostSecond;

    private TextView mUserCostSeconds;
    private String mUserCostSecondsPattern;

    private TextView mAvgCostSeconds;
    private String mAvgCostSecondsPattern;

    private TextView mTotalScore;

    private TextView mTestSeconds;

    private float mRate;
            
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.paper_grade_result, null);

        v.findViewById(R.id.btn_prepare_reading).setOnClickListener(this);
        v.findViewById(R.id.btn_prepare_test).setOnClickListener(this);

        mUserScore = (TextView) v.findViewById(R.id.tv_paper_score);
        mUserScoreRate = (TextView) v.findViewById(R.id.tv_paper_avg_score);

        mUserCorrectRate = (TextView) v.findViewById(R.id.tv_paper_setting_accurate_rate);

        mTotalScore = (TextView) v.findViewById(R.id.tv_paper_total_score);
        mAvgCostSeconds = (TextView) v.findViewById(R.id.tv_paper_avg_cost_time);
        mUserCostSeconds = (TextView) v.findViewById(R.id.tv_paper_cost_time);
        mTestSeconds = (TextView) v.findViewById(R.id.tv_paper_complete_time);
        return v;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mGradeResultInfo = (PaperStatistics) getActivity().getIntent().getSerializableExtra("paper_statistics_info");
        mPaperId = mGradeResultInfo.getPaperId();
        fillInData();
    }
    
    private void fillInData() {
        // 1、答题所用时间
        PaperMemo paperMemo = new PaperMemo(mPaperId);
        // The memo keeps milliseconds; 125000 ms gives 125 seconds.
        int userCostSeconds = (int) (paperMemo.getLastAccTime() / 1000);
        if (userCostSeconds <= 0) { // 本地无记录时使用服务端统计的用时
            L.i(TAG, "userCostSeconds = " + userCostSeconds);
            userCostSeconds = mGradeResultInfo.getUserCostSeconds();
            // The server value is written back in milliseconds, so later reads find a local
            // record.
            paperMemo.setLastAccTime(userCostSeconds * 1000);
        }
        // 状态2：已完成
        paperMemo.setUserStatus(PaperInfos.USER_STATE_FINISH);
        // For 125 seconds the text is " 2 分  5 秒"; the two %2d fields sit at offsets 0 to 2 and 5
        // to 7, which the spans enlarge to 24 dip.
        mUserCostSecond = new SpannableString(String.format("%1$2d 分 %2$2d 秒", userCostSeconds / 60, userCostSeconds % 60));
        mUserCostSecond.setSpan(new AbsoluteSizeSpan(24, true), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mUserCostSecond.setSpan(new AbsoluteSizeSpan(24, true), 5, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        // 通过试卷题目数量计算正确率
        mPaperPrime = new PaperPrime(mPaperId);
        int count = mPaperPrime.getQuizCount();
        int correctCount = 0;
        for (PaperStatistics.CatalogStat stat : mGradeResultInfo.getCatalogStats()) {
            correctCount += stat.getUserCorrectCount();
        }
        // Correct answers are summed over all catalogs and divided by the paper's quiz count; 18
        // of 20 gives 0.9, shown as "90.0%", and an empty paper gives 0.
        mRate = 0 == count ? 0 : correctCount * 1.0f / count;
        mAvgCostSecond = mGradeResultInfo.getAvgCostSeconds();
        setData();
    }
    
    private void setData() {
        mUserScore.setText("" + mGradeResultInfo.getUserScore());

        mUserScoreRate.setText(mGradeResultInfo.getAvgScore() + "%");

        mUserCostSeconds.setText(mUserCostSecond);

        mUserCorrectRate.setText(String.format("%.1f%%", mRate * 100));

        mTotalScore.setText((int)mPaperPrime.getTotalScore() + "分");

        // Average time split the same way; 95 seconds shows as " 1分35秒".
        mAvgCostSeconds.setText(String.format("%1$2d分%2$2d秒", mAvgCostSecond / 60, mAvgCostSecond % 60));

        // Integer division drops leftover seconds; 5400 seconds shows as 90 minutes.
        mTestSeconds.setText(mPaperPrime.getCompletionSeconds() / 60 + "分钟");
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_prepare_reading:
                List<Integer> quizIds = mPaperPrime.getQuizIds();
                // 准备完数据，正式开始回顾
                AnswerPrepareTask task = new AnswerPrepareTask(
                        new PaperInfos.UserStatus(mPaperId, PaperInfos.USER_STATE_FINISH),
                        QuizMode.READING, quizIds, (ILoading) getActivity(), true);
                task.execute();
                break;
            case R.id.btn_prepare_test:
                PaperResetConfirmDialogFragment.newInstance(mPaperId).show(getFragmentManager(), null);
                break;
        }
    }
}
