/*
 * Dialog shown when leaving a paper, with three buttons whose text, visibility and actions depend
 * on whether the user means to quit and how many quizzes are answered. A button may commit through
 * PaperCommitTask, finish the host activity without committing, or just close the dialog. Create
 * it through newInstance so the arguments exist.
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
import com.up91.common.android.async.ILoading;

public class PaperQuitFragment extends CustomDialogFragment implements View.OnClickListener{
    
    private static final String PAPER_ID = "PaperId";
    private static final String QUIZ_SUM = "QuizSum";
    private static final String SHOULD_QUIT = "QuitOrSuspend";
    
    private TextView mTVTitle;
    private TextView mTVDetail;
    private Button mBtn1;
    private Button mBtn2;
    private Button mBtn3;
    
    public static PaperQuitFragment newInstance(int quizSum, int paperId, boolean shouldQuit) {
        PaperQuitFragment f = new PaperQuitFragment();

        Bundle args = new Bundle();
        args.putInt(QUIZ_SUM, quizSum);
        args.putInt(PAPER_ID, paperId);
        args.putBoolean(SHOULD_QUIT, shouldQuit);
        f.setArguments(args);

        return f;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dlg_with_btns, container, false);
        this.mTVTitle = (TextView)v.findViewById(R.id.tv_dlg_title);
        this.mTVDetail = (TextView)v.findViewById(R.id.tv_dlg_content);
        this.mBtn1 = (Button)v.findViewById(R.id.btn_dlg_1);
        this.mBtn2 = (Button)v.findViewById(R.id.btn_dlg_2);
        this.mBtn3 = (Button)v.findViewById(R.id.btn_dlg_3);
        handleViews();
        return v;
    }
    
    private void handleViews() {
        int quizSum = getArguments().getInt(QUIZ_SUM);
        int answeredCount = AnswerManager.Instance.getAnsweredCount();
        // true means leaving the paper; false means pausing, where the first button resumes.
        boolean shouldQuit = getArguments().getBoolean(SHOULD_QUIT);
        String detail;
        if(shouldQuit) {
            // All answered, for example 10 of 10: button 1 commits and closes, button 2 finishes
            // the activity without committing, and button 3 cancels.
            if(quizSum == answeredCount) {
                detail = getString(R.string.paper_out_commit_confirm);
                mBtn1.setText(R.string.paper_out_commit_confirm_OK);
                mBtn1.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        PaperQuitFragment.this.commit(); // 提交 并跳转到得分统计页面
                        PaperQuitFragment.this.dismiss();
                    }
                });
                mBtn2.setText(R.string.paper_out_commit_confirm_save);
                mBtn2.setOnClickListener(new FinishOnClickListener());
            } else {
                // With none or only some answered, button 1 finishes the activity and button 2 is
                // hidden. The two cases differ only in the message; with some answered it shows
                // the remaining count, so 10 total and 4 answered shows 6.
                if(answeredCount == 0) {
                    detail = getString(R.string.paper_out_finish_confirm);
                    mBtn1.setText(R.string.dlg_btn_OK);
                    mBtn1.setOnClickListener(new FinishOnClickListener());
                    mBtn2.setVisibility(View.GONE);
                } else {
                    detail = getString(R.string.paper_out_detail, quizSum - answeredCount);
                    mBtn1.setText(R.string.dlg_btn_OK);
                    mBtn1.setOnClickListener(new FinishOnClickListener());
                    mBtn2.setVisibility(View.GONE);
                }
            }
            mTVDetail.setText(detail);
            
            mBtn3.setText(R.string.dlg_btn_cancel);
            mBtn3.setOnClickListener(this);
            
        } else { // 用户不是真的想要放弃 点了中断测试的按钮
            // Pausing: the stats line shows the total, the answered count and the remaining count.
            mTVTitle.setText(R.string.quiz_stat_rest_tip);
            // With nothing answered, buttons 2 and 3 are hidden, leaving only continue.
            if(answeredCount == 0) {
                // 隐藏多余的按钮
                mBtn3.setVisibility(View.GONE);
                mBtn2.setVisibility(View.GONE);
            } else {
                // Otherwise button 3 commits and closes, and button 2 finishes the activity
                // without committing.
                mBtn3.setText(R.string.paper_suspend_commit_confirm_OK);
                mBtn3.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        PaperQuitFragment.this.commit(); // 提交 并跳转到得分统计页面
                        PaperQuitFragment.this.dismiss();
                    }
                });
                mBtn2.setText(R.string.paper_suspend_commit_confirm_save);
                mBtn2.setOnClickListener(new FinishOnClickListener());
            }
            
            detail = getString(R.string.paper_suspend_stat_detail, quizSum, answeredCount, quizSum - answeredCount);
            mTVDetail.setText(detail);
            
            // Button 1 resumes the quiz by only closing the dialog.
            mBtn1.setText(R.string.quiz_stat_continue);
            mBtn1.setOnClickListener(this);
        }
        
    }
    
    private void commit() {
        // The host activity must implement ILoading for this cast.
        new PaperCommitTask((ILoading) getActivity(), true).execute(getArguments().getInt(PAPER_ID));
    }

    @Override
    public void onClick(View v) {
        // Shared by the cancel and continue buttons: it only closes the dialog.
        dismiss();
    }
    
    /**
     * Finishes the host activity without committing the paper.
     */
    private class FinishOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            getActivity().finish();
        }
    }
}
