/*
 * Hosts the grade statistics layout and titles its header. onBaseCreate sets the layout, and
 * initViews finds the header fragment declared there by id and sets its center text, so the layout
 * must be in place first.
 */
package com.nd.up91.view.paper;

import android.os.Bundle;

import com.nd.up91.c1774.R;
import com.nd.up91.common.BaseActivity;
import com.nd.up91.view.widget.CustomHeaderFragment;

public class GradeStatisticsActivity extends BaseActivity {
    private CustomHeaderFragment mFgHeader;
    
    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        setContentView(R.layout.paper_grade_statistics);
    }

    @Override
    protected void initViews() {
        mFgHeader = (CustomHeaderFragment) getFgMan().findFragmentById(R.id.grade_statist_header);
        mFgHeader.setCenterText(R.string.paper_grade_statist_header);
    }
}
