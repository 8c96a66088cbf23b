/*
 * Test host that, on creation, shows the statistics dialog in quit mode with a fixed total of 100
 * quizzes, using BaseActivity's fragment manager.
 */
package com.nd.up91.view.quiz;

import android.os.Bundle;

import com.nd.up91.common.BaseActivity;

public class QuizStatisticsTestActivity extends BaseActivity {

    private static final String QUIZ_STATISTICS_FRAGMENT = "QuizStatisticsFragment";
    private QuizStatisticsFragment mFgQuizStat;

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {

    }

    @Override
    protected void initViews() {
        // The numbers in the summary come from whatever AnswerManager currently holds.
        mFgQuizStat = QuizStatisticsFragment.newInstance(100, true);
        mFgQuizStat.show(getFgMan(), QUIZ_STATISTICS_FRAGMENT);
    }

}
