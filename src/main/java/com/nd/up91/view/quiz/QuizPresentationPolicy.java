/*
 * Decides, per quiz, what the quiz screen shows and whether answering is allowed. It combines the
 * entry the screen was opened from with the current quiz mode, which it updates as a mode-change
 * listener. In READING the expected answer and explanation always show; in PRACTICE they show only
 * after AnswerManager records an answer; in other modes they stay hidden. Options stay editable,
 * and the submit button shows, only while the expected answer is hidden.
 */
package com.nd.up91.view.quiz;

import android.util.SparseBooleanArray;

import com.up91.android.domain.quiz.Quiz;
import com.up91.android.domain.quiz.QuizType;

public class QuizPresentationPolicy implements OnModeChangedListener {

    private QuizEntry mEntry;
    private QuizMode mMode;

    // 只在收藏列表里有效
    private SparseBooleanArray mSubmitFlags;

    public QuizPresentationPolicy(QuizEntry entry, QuizMode mode) {
        mEntry = entry;
        mMode = mode;

        if (QuizEntry.Favor == mEntry) {
            mSubmitFlags = new SparseBooleanArray();
        }
    }

    @Override
    public void onModeChanged(QuizMode currQuizMode) {
        mMode = currQuizMode;
    }

    public boolean isExceptedAnswerVisible(Quiz quiz) {
        boolean visible = false;
        switch (mMode) {
        case READING:
            visible = true;
            break;
        case PRACTICE:
            visible = AnswerManager.Instance.hasAnswered(quiz.getId());
            break;
        default:
            break;
        }
        return visible;
    }

    public boolean isExplanationVisible(Quiz quiz) {
        return isExceptedAnswerVisible(quiz);
    }

    public boolean isActualAnswerVisible(Quiz quiz) {
        // Outside TEST mode, the user's own answer shows as soon as AnswerManager has one for this
        // quiz.
        return QuizMode.TEST != mMode && AnswerManager.Instance.hasAnswered(quiz.getId());
    }

    public boolean isOptionEditable(Quiz quiz) {
        return !isExceptedAnswerVisible(quiz);
    }

    public boolean isSubmitDirectly(Quiz quiz) {
        // A non-group quiz whose first sub-quiz is single choice submits on selection, so it needs
        // no submit button. The quiz must have at least one sub-quiz.
        return QuizType.GROUP != quiz.getBaseQuizType() && quiz.getSubQuizzes().get(0).isSingleChoice();
    }
    
    public boolean isSubmitVisible(Quiz quiz){
        return !isExceptedAnswerVisible(quiz) && !isSubmitDirectly(quiz);
    }

    public boolean isReadingMode() {
        return QuizMode.READING == mMode;
    }

    public boolean isTestMode() {
        return QuizMode.TEST == mMode;
    }

    public void markSubmitted(int quizId) {
        // Only valid when the policy was built with QuizEntry.Favor, because only that constructor
        // path creates mSubmitFlags.
        mSubmitFlags.append(quizId, true);
    }
}
