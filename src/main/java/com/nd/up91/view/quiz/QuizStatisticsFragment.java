/*
 * Dialog that summarizes quiz progress from AnswerManager. With shouldQuit set and nothing
 * answered, it asks to confirm leaving. With answers, it shows totals and accuracy, a finish
 * button, and retry-wrong and continue buttons only when they apply. Without shouldQuit, it shows
 * a pause summary with only a continue button. Retry-wrong collects the wrong quiz ids, clears the
 * answers, switches to PRACTICE and hands the ids to the registered listeners.
 */
package com.nd.up91.view.quiz;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.nd.up91.c1774.R;
import com.nd.up91.view.widget.CustomDialogFragment;

import java.util.List;

/**
 * Paper做题完统计和Exam收卷后统计信息
 * 
 */
public class QuizStatisticsFragment extends CustomDialogFragment implements View.OnClickListener {

    private static final String TAG = "QuizStatisticsFragment";
    private static final String SHOULD_QUIT = "QuitOrSuspend";
    private static final String QUIZ_SUM = "QuizSum";
    private TextView mTVTitle;
    private TextView mTVContent;
    private Button mBtnContinue;
    private Button mBtnPractiseWrong;
    private Button mBtnQuit;
    private OnQuizIdsLoadedListenable mOnQuizIdsLoadedListenable = new OnQuizIdsLoadedListenable();

    public static QuizStatisticsFragment newInstance(int quizSum, boolean shouldQuit) {
        QuizStatisticsFragment f = new QuizStatisticsFragment();
        Bundle args = new Bundle();
        args.putInt(QUIZ_SUM, quizSum);
        args.putBoolean(SHOULD_QUIT, shouldQuit);
        f.setArguments(args);
        return f;
    }

    public void registerOnQuizIdsLoadedListener(OnQuizIdsLoadedListener listener) {
        mOnQuizIdsLoadedListenable.registerOnQuizIdsLoadedListener(listener);
    }

    public void unregisterOnQuizIdsLoadedListener(OnQuizIdsLoadedListener listener) {
        mOnQuizIdsLoadedListenable.unregisterOnQuizIdsLoadedListener(listener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dlg_with_btns, container, false);

        mTVTitle = (TextView) v.findViewById(R.id.tv_dlg_title);
        mTVContent = (TextView) v.findViewById(R.id.tv_dlg_content);
        mBtnContinue = (Button) v.findViewById(R.id.btn_dlg_1);
        mBtnPractiseWrong = (Button) v.findViewById(R.id.btn_dlg_2);
        mBtnQuit = (Button) v.findViewById(R.id.btn_dlg_3);

        handleViews();

        return v;
    }

    private void handleViews() {

        // The counts are read once, when the view is created, and do not update while the dialog
        // is open.
        int answeredCount = AnswerManager.Instance.getAnsweredCount();
        int quizSum = getArguments().getInt(QUIZ_SUM);
        int answeredWrongCount = AnswerManager.Instance.getWrongCount();
        boolean shouldQuit = getArguments().getBoolean(SHOULD_QUIT);

        if (shouldQuit) {
            mBtnQuit.setOnClickListener(this);
            // Handling zero answers separately also keeps the percentage below from dividing by
            // zero.
            if (answeredCount == 0) {
                mTVTitle.setText(R.string.quiz_stat_finish_tip);
                mTVContent.setText(R.string.quiz_stat_finish_confirm);

                // In this branch the first button confirms leaving and closes the activity.
                mBtnContinue.setText(R.string.quiz_stat_finish_OK);
                mBtnContinue.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                });

                mBtnQuit.setText(R.string.quiz_stat_finish_cancel);
                // Replaces the listener set above, so here the third button only closes the
                // dialog.
                mBtnQuit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

                mBtnPractiseWrong.setVisibility(View.GONE);
            } else {
                mTVTitle.setText(R.string.quiz_stat_rest_tip);
                mBtnQuit.setText(R.string.quiz_stat_finish);
                // Both buttons are hidden first and shown again below only when their condition
                // holds.
                mBtnPractiseWrong.setVisibility(View.GONE);
                mBtnContinue.setVisibility(View.GONE);

                // For example, quizSum 20, answered 10 and wrong 3 give right 7 and a rate of
                // 70.0.
                int answeredRightCount = answeredCount - answeredWrongCount;
                // The 100.0f factor makes the division floating point, so the rate keeps its
                // fraction.
                String detail = getString(R.string.quiz_stat_detail, quizSum, answeredCount,
                        answeredRightCount, 100.0f * answeredRightCount / answeredCount);
                mTVContent.setText(detail);

                if (answeredWrongCount > 0) {
                    mBtnPractiseWrong.setOnClickListener(this);
                    mBtnPractiseWrong.setText(R.string.quiz_stat_practise_wrong);
                    mBtnPractiseWrong.setVisibility(View.VISIBLE);
                }

                if (quizSum > answeredCount) {
                    // onClick has no case for this button, so it only dismisses the dialog and
                    // returns to the quiz.
                    mBtnContinue.setOnClickListener(this);
                    mBtnContinue.setText(R.string.quiz_stat_continue);
                    mBtnContinue.setVisibility(View.VISIBLE);
                }

            }
        } else {
            mTVTitle.setText(R.string.quiz_stat_rest_tip);
            // The remaining count is quizSum - answeredCount, so 20 and 12 give 8.
            mTVContent.setText(getString(R.string.paper_suspend_stat_detail, quizSum,
                    answeredCount, quizSum - answeredCount));

            mBtnContinue.setText(R.string.quiz_stat_continue);
            mBtnContinue.setOnClickListener(this);
            mBtnPractiseWrong.setVisibility(View.GONE);
            mBtnQuit.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_dlg_2: // 错题再做
            // The wrong ids are fetched before clear() runs, then passed to the listeners together
            // with 0.
            List<Integer> answeredWrongQuizIds = AnswerManager.Instance.getWrongQuizIds();
            AnswerManager.Instance.clear();
            QuizModeHolder.setCurrQuizMode(QuizMode.PRACTICE);
            mOnQuizIdsLoadedListenable.notifyOnQuizIdsLoaded(answeredWrongQuizIds, 0);
            break;
        case R.id.btn_dlg_3:
            getActivity().finish();
            break;
        }
        // Every click, handled or not, closes the dialog.
        dismiss();
    }
}
