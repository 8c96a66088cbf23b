/*
 * Hosts three fragments from the quiz_note layout: a header, a list of notes and a note input, all
 * tied to one quiz id read from the launching intent. The header's right-hand text view submits
 * the current input for that quiz. After creation, the input fragment loads the user's own note
 * and the list loads the other notes for the same id.
 */
package com.nd.up91.view.quiz;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nd.up91.c1774.R;
import com.nd.up91.common.BaseActivity;
import com.nd.up91.view.widget.CustomHeaderFragment;

/**
 * 笔记主页
 */
public class QuizNoteActivity extends BaseActivity implements View.OnClickListener {

    private CustomHeaderFragment mFgHeader;
    private QuizNoteListFragment mFgNoteList;
    private QuizNoteSubmitFragment mFgNoteSubmit;
    private int mQuizId;

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        setContentView(R.layout.quiz_note);
    }

    @Override
    protected void initViews() {
        
    }

    @Override
    protected void setFieldValues() {
        // All three fragments are looked up by id, so the quiz_note layout must declare them;
        // otherwise these casts give null and later calls fail.
        mFgHeader = (CustomHeaderFragment) getFgMan().findFragmentById(R.id.fg_header);
        mFgHeader.setCenterText(R.string.quiz_note_title);

        mFgNoteList = (QuizNoteListFragment) getFgMan().findFragmentById(R.id.fg_quiz_note_list);
        mFgNoteSubmit = (QuizNoteSubmitFragment) getFgMan().findFragmentById(R.id.fg_quiz_note_submit);
        
        // Inflating with a root attaches the item to the header's right root and returns that
        // root, so findViewById searches the newly added view.
        TextView tvHeaderRight = (TextView) getLayoutInflater().inflate(R.layout.customheader_right, mFgHeader.getRightRoot())
                .findViewById(R.id.tv_header_right);
        tvHeaderRight.setText(R.string.quiz_note_submit);
        tvHeaderRight.setOnClickListener(this);

        // If the intent has no "quiz_id" extra, -1 is used and passed on to every load and submit.
        mQuizId = getIntent().getIntExtra("quiz_id", -1);
    }

    @Override
    public void onClick(View v) {
        mFgNoteSubmit.submit(mQuizId);
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        // Uses mQuizId and both fragment fields, so setFieldValues must already have run.
        mFgNoteSubmit.loadNote(mQuizId);
        mFgNoteList.loadNotes(mQuizId);
    }
    
}
