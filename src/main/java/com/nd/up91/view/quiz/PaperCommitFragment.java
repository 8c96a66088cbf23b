/*
 * Confirmation dialog shown before committing a paper. It shows the total, answered and unanswered
 * quiz counts, and its commit button starts a PaperCommitTask for the paper id. Create it through
 * newInstance so the arguments exist; every button click closes the dialog.
 */
package com.nd.up91.view.quiz;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nd.up91.c1774.R;
import com.nd.up91.view.widget.CustomDialogFragment;
import com.up91.common.android.async.ILoading;

public class PaperCommitFragment extends CustomDialogFragment implements View.OnClickListener{
    
    
    private static final String PAPER_ID = "PaperId";
    private static final String QUIZ_SUM = "QuizSum";
    
    private TextView mTVDetail;
    
    public static PaperCommitFragment newInstance(int quizSum, int paperId) {
        PaperCommitFragment f = new PaperCommitFragment();

        Bundle args = new Bundle();
        args.putInt(QUIZ_SUM, quizSum);
        args.putInt(PAPER_ID, paperId);
        f.setArguments(args);

        return f;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dlg_paper_commit, container, false);
        v.findViewById(R.id.btn_quiz_commit).setOnClickListener(this);
        v.findViewById(R.id.btn_quiz_quit).setOnClickListener(this);
        this.mTVDetail = (TextView)v.findViewById(R.id.tv_dlg_content);
        int quizSum = getArguments().getInt(QUIZ_SUM);
        int answeredCount = AnswerManager.Instance.getAnsweredCount();
        // Unanswered is the total minus the count from AnswerManager; for example 20 quizzes with
        // 15 answered shows 5.
        int unansweredCount = quizSum - answeredCount;
        mTVDetail.setText(getString(R.string.paper_stat_detail, quizSum, answeredCount, unansweredCount));
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_quiz_commit:
            commit();
            break; 
        // The quit button and any other view only fall through to dismiss.
        default:
            break;
        }
        dismiss();
    }
    
    private void commit() {
        // The host activity must implement ILoading, since the task uses it as its loading view.
        new PaperCommitTask((ILoading)getActivity(), true).execute(getArguments().getInt(PAPER_ID));
    }
}
