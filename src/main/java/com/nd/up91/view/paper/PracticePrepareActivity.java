/*
 * Shows a summary of one paper before the user starts it, then launches the chosen quiz mode. The
 * paper and the user's status for it arrive as the "item" and "status" intent extras. initViews
 * reads both and fills the title, question count, score and time fields, and it closes the screen
 * if any of those reads hits a null. Each of the two buttons goes through onClick, which picks a
 * QuizMode from the button id. It hands that mode to AnswerPrepareTask along with the status and
 * the paper's quiz ids.
 */
package com.nd.up91.view.paper;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nd.up91.c1774.R;
import com.nd.up91.common.BaseActivity;
import com.nd.up91.view.quiz.QuizMode;
import com.nd.up91.view.widget.CustomHeaderFragment;
import com.nd.up91.view.widget.GuideDlgFragment;
import com.nd.up91.view.widget.GuideInfo;
import com.up91.android.domain.Paper;
import com.up91.android.domain.PaperInfos;
import com.up91.common.android.helper.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class PracticePrepareActivity extends BaseActivity implements View.OnClickListener {

	private CustomHeaderFragment mFgHeader;

	private TextView mTvPaperTitle;
	private TextView mTvQuestionCount;
	private TextView mTvTotalScore;
	private TextView mTvCompletionSeconds;
	private Button mBtnPractice;
	private Button mBtnTest;
	
	private TextView mTvQuestionCountUnit;
	private TextView mTvTotalScoreUnit;
	private TextView mTvCompletionSecondsUnit;
	
	private String mPaperTitle;
	private int mQuestionCount;
	private float mTotalScore;
	private int mCompletionSeconds;
	private Bundle mBundle;
	private Paper mItemInfos;
	private PaperInfos.UserStatus mStatus;
	private int mUserAnswerStatus;

	private List<Integer> mQuestionsId;

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		// findViewById in initViews returns null for these views unless this layout has been set
		// first.
		setContentView(R.layout.practice_prepare);
	}

	@Override
	protected void initViews() {
		
		mFgHeader = (CustomHeaderFragment) getFgMan().findFragmentById(R.id.practice_prepare_header);
		mFgHeader.setCenterText(R.string.practice_prepare_title);

		mTvPaperTitle = (TextView) findViewById(R.id.tv_test_paper_title);
		mTvQuestionCount = (TextView) findViewById(R.id.tv_prepare_setting_questions_number);
		mTvTotalScore = (TextView) findViewById(R.id.tv_prepare_setting_score);
		mTvCompletionSeconds = (TextView) findViewById(R.id.tv_prepare_setting_test_time);
		mTvQuestionCountUnit = (TextView) findViewById(R.id.tv_prepare_question_count_unit);
		mTvTotalScoreUnit = (TextView) findViewById(R.id.tv_prepare_score_unit);
		mTvCompletionSecondsUnit = (TextView) findViewById(R.id.tv_prepare_test_time_unit);
		mBtnPractice = (Button) findViewById(R.id.btn_prepare_practice);
		mBtnTest = (Button) findViewById(R.id.btn_prepare_test);

		try {
			mBundle = getIntent().getExtras();
			// A missing extras bundle, or a missing "item" or "status" entry, ends in a
			// NullPointerException inside this try, and the catch turns it into a toast and
			// finish().
			mItemInfos = (Paper) mBundle.get("item");

			mPaperTitle = mItemInfos.getTitle();
			mQuestionCount = mItemInfos.getQuizCount();
			mTotalScore = mItemInfos.getTotalScore();
			// Integer division turns seconds into whole minutes, so 5400 becomes 90 and anything
			// under 60 becomes 0, which the branch below then shows as placeholder text.
			mCompletionSeconds = mItemInfos.getCompletionSeconds() / 60; // min

			mStatus = (PaperInfos.UserStatus) mBundle.get("status");
			mUserAnswerStatus = mStatus.getStatus();

			mTvPaperTitle.setText(mPaperTitle);
			// With no questions, all three figures show placeholder text and their unit labels are
			// hidden, whatever the score and time hold.
			if (mQuestionCount <= 0) {
				mTvQuestionCount.setText("暂无题目");
				mTvTotalScore.setText("暂无");
				mTvCompletionSeconds.setText("暂无");
				mTvQuestionCountUnit.setVisibility(View.GONE);
				mTvTotalScoreUnit.setVisibility(View.GONE);
				mTvCompletionSecondsUnit.setVisibility(View.GONE);
			} else {
				mTvQuestionCount.setText(String.valueOf(mQuestionCount));
				if (0 != mTotalScore) {
					// The score is truncated for display, so 85.5 shows as 85; only an exact 0
					// switches to the placeholder.
					mTvTotalScore.setText(String.valueOf((int) mTotalScore));
				} else {
					mTvTotalScore.setText("暂无");
					mTvTotalScoreUnit.setVisibility(View.GONE);
				}
				if (0 != mCompletionSeconds) {
					mTvCompletionSeconds.setText(String.valueOf(mCompletionSeconds));
				} else {
					mTvCompletionSeconds.setText("暂无");
					mTvCompletionSecondsUnit.setVisibility(View.GONE);
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
			ToastHelper.toast(this, e.getMessage());
			// The catch does not return, so the listeners below are still attached after finish().
			finish();
		}
		mBtnPractice.setOnClickListener(this);
		mBtnTest.setOnClickListener(this);
	}

	@Override
	protected void onAfterCreate(Bundle savedInstanceState) {
		GuideDlgFragment.guide(getFgMan(), GuideInfo.PaperPracticePrepare);
	}
	
	private ArrayList<Integer> getQuizIds() {
		// Returns null when no paper was read from the extras; otherwise the paper's list is cast
		// to ArrayList.
		return mItemInfos != null ? (ArrayList<Integer>) mItemInfos.getQuizIds() : null;
	}

	@Override
	public void onClick(View v) {
		QuizMode mode = null;
		switch (v.getId()) {
		case R.id.btn_prepare_test:
			mode = QuizMode.TEST;
			break;
		case R.id.btn_prepare_practice:
			mode = QuizMode.PRACTICE;
			break;
		default:
			break;
		}
		// Both buttons share this call and differ only in the mode; the quiz ids come from
		// getQuizIds, so they are null when the paper extra was absent.
		new AnswerPrepareTask(mStatus, mode, getQuizIds(), this, true).execute();
	}
}
