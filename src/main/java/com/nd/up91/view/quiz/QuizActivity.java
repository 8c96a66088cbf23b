/*
 * Runs one quiz session. setFieldValues reads the entry, ids and mode from the intent and stores
 * the mode in the static QuizModeHolder. onAfterCreate records the session in RecentRec and then
 * loads the question ids by entry. Each question is loaded by its own QuizTask and drawn by
 * render, which rebuilds the whole content area from the Quiz, the answers held by AnswerManager
 * and the rules of the presentation policy. Before the current question changes or a dialog opens,
 * keepTime charges the time spent so far to the current answer and to the paper memo. Mode changes
 * from the settings dialog reach both the policy and this activity.
 */
package com.nd.up91.view.quiz;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.up91.c1774.R;
import com.nd.up91.common.BaseActivity;
import com.nd.up91.view.paper.PaperQuizLoadTask;
import com.up91.android.domain.Catalog;
import com.up91.android.domain.Favor;
import com.up91.android.domain.ModuleType;
import com.up91.android.domain.RecentRec;
import com.up91.android.domain.answer.Answer;
import com.up91.android.domain.answer.SubAnswer;
import com.up91.android.domain.quiz.Quiz;
import com.up91.android.domain.quiz.SubQuiz;
import com.up91.common.android.async.SimpleAsyncTask;
import com.up91.common.android.helper.HtmlTextHelper;
import com.up91.common.android.helper.ToastHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The quiz screen for catalog practice, favourites and papers: one question at a time with its
 * options, submit, answer and explanation as the mode allows, the answer sheet, settings, the
 * favourite star and notes.
 */
public class QuizActivity extends BaseActivity implements View.OnClickListener, OnModeChangedListener,
        OnQuizIdsLoadedListener, AnswerSheetFragment.Callback, AnswerSheetFragment.NaviIconCallback {

    /**
     * Chooses where the ids come from, how a question is loaded, and whether the favour, hand-in
     * and end dialogs apply.
     */
    private QuizEntry mEntry;
    /**
     * This and mPaperId are 0 when the intent lacks the extra.
     */
    private int mCatalogId;
    private int mPaperId;
    private boolean mFromRecentRec;
    /**
     * Decides which parts are editable or visible for each question in the current mode.
     */
    private QuizPresentationPolicy mPolicy;
    /**
     * Non-null only for a paper. It keeps the last index shown and the time accumulated on the
     * paper.
     */
    private PaperMemo mPaperMemo;

    /**
     * Question ids in display order; mIndex points into this list.
     */
    private ArrayList<Integer> mQuizIds = new ArrayList<Integer>();
    private int mIndex;
    private Quiz mQuiz;
    /**
     * The favour state of the current question. It changes only when a question loads or a toggle
     * succeeds.
     */
    private boolean mFavored;
    /**
     * Elapsed-realtime timestamp of when the current question was shown. It is 0 before the first
     * question, which makes keepTime do nothing.
     */
    private long mShownAt;

    private TextView mTvIndex;
    private TextView mBtnFavor;
    private TextView mBtnSheet;
    private LinearLayout mAreaContent;
    private View mBtnSubmit;

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        setContentView(R.layout.quiz);
    }

    @Override
    protected void initViews() {
        mTvIndex = (TextView) findViewById(R.id.tv_quiz_index);
        mBtnFavor = (TextView) findViewById(R.id.btn_quiz_favor);
        mBtnSheet = (TextView) findViewById(R.id.btn_quiz_sheet);
        mAreaContent = (LinearLayout) findViewById(R.id.area_quiz_content);
        mBtnSubmit = findViewById(R.id.btn_quiz_submit);
        // Commit and suspend always get the listener; showHandInButtons controls whether they are
        // visible.
        int[] buttons = {R.id.btn_quiz_prev, R.id.btn_quiz_next, R.id.btn_quiz_submit, R.id.btn_quiz_sheet,
                R.id.btn_quiz_favor, R.id.btn_quiz_note, R.id.btn_quiz_setting, R.id.btn_quiz_commit,
                R.id.btn_quiz_suspend};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void setFieldValues() {
        Intent intent = getIntent();
        mEntry = (QuizEntry) intent.getSerializableExtra("quiz_entry");
        mCatalogId = intent.getIntExtra("catalog_id", 0);
        mPaperId = intent.getIntExtra("paper_id", 0);
        mFromRecentRec = intent.getBooleanExtra("is_fomr_recent_rec", false);
        QuizMode mode = (QuizMode) intent.getSerializableExtra("quiz_mode");
        // The mode falls back to PRACTICE when none is passed. It is stored statically so other
        // components can read it.
        QuizModeHolder.setCurrQuizMode(mode == null ? QuizMode.PRACTICE : mode);
        // The policy is built after the mode is stored, and showHandInButtons below reads it, so
        // this order must stay.
        mPolicy = new QuizPresentationPolicy(mEntry, QuizModeHolder.getCurrQuizMode());
        boolean isPaper = QuizEntry.Paper == mEntry;
        if (isPaper) {
            mPaperMemo = new PaperMemo(mPaperId);
        }
        showHandInButtons();
        findViewById(R.id.btn_quiz_favor).setVisibility(isPaper ? View.GONE : View.VISIBLE);
        // The default result asks for no catalog refresh. A successful submit replaces it with
        // true.
        setResult(RESULT_OK, new Intent().putExtra("catalog_refresh", false));
    }

    /** A paper offers hand-in and suspend, except while it is read. */
    private void showHandInButtons() {
        int visibility = QuizEntry.Paper == mEntry && !mPolicy.isReadingMode() ? View.VISIBLE : View.GONE;
        findViewById(R.id.btn_quiz_commit).setVisibility(visibility);
        findViewById(R.id.btn_quiz_suspend).setVisibility(visibility);
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        // Records which quiz session this is: a paper by its id, anything else by catalog id and
        // scope. The quiz id is recorded later, as each question loads.
        RecentRec.markQuizEntry(mEntry.name());
        RecentRec.markBankType(ModuleType.getCurBankType());
        RecentRec.markRootCatalogName();
        if (QuizEntry.Paper == mEntry) {
            RecentRec.markPaperId(mPaperId);
        } else {
            RecentRec.markCatalogId(mCatalogId);
            RecentRec.markCatalogScope(Catalog.sCurrScope);
        }
        RecentRec.markTime();
        new QuizIdsTask().execute();
    }

    public int getDividerHeight() {
        return findViewById(R.id.area_quiz_header).getHeight();
    }

    // ========================= question ids and questions

    private class QuizIdsTask extends SimpleAsyncTask<Void, Void, List<Integer>> {

        QuizIdsTask() {
            super(QuizActivity.this, true);
        }

        @Override
        protected List<Integer> onLoad(Void... params) throws Exception {
            // A paper takes its ids from the intent. Favourites and catalog practice load theirs
            // through Catalog, the favourites with the argument -1.
            switch (mEntry) {
                case Paper:
                    return getIntent().getIntegerArrayListExtra("quiz_ids");
                case Favor:
                    return Catalog.getFavorQuizIds(mCatalogId, -1);
                default:
                    return Catalog.getQuizIdsByCatalogScope(mCatalogId);
            }
        }

        @Override
        protected void onUI(List<Integer> result) {
            int index = 0;
            if (result != null && mFromRecentRec) {
                // Resumes from the question recorded last. If that question is gone, indexOf gives
                // -1 and the index becomes 0.
                index = Math.max(0, result.indexOf(RecentRec.getQuizId()));
            }
            // A paper being answered resumes where it was left; a review starts from the first.
            if (result != null && mPaperMemo != null && QuizMode.READING != QuizModeHolder.getCurrQuizMode()) {
                // For a paper, this index replaces the recent-record index.
                index = mPaperMemo.getLastIndex();
            }
            onQuizIdsLoaded(result, index);
        }

        @Override
        protected void onHandleError(String errorMsg) {
            super.onHandleError(errorMsg);
            // If loading the ids fails, the error is shown and the screen closes.
            finish();
        }
    }

    @Override
    public void onQuizIdsLoaded(List<Integer> quizIds, int currIndex) {
        // With no ids, the user gets a toast and the screen closes instead of opening an empty
        // quiz.
        if (quizIds == null || quizIds.isEmpty()) {
            ToastHelper.toast(this, getString(R.string.quiz_empty));
            finish();
            return;
        }
        // The ids are copied into a list this activity owns.
        mQuizIds = new ArrayList<Integer>(quizIds);
        // The policy is told the current mode once the ids are known.
        mPolicy.onModeChanged(QuizModeHolder.getCurrQuizMode());
        if (QuizEntry.Paper == mEntry) {
            // For a paper, one PaperQuizLoadTask is started per id, all at once.
            for (int id : mQuizIds) {
                new PaperQuizLoadTask(this).execute(id);
            }
        }
        // Clamps the start index into range. For example, index 12 with 10 ids gives 9, and -3
        // gives 0.
        showQuiz(Math.min(Math.max(currIndex, 0), mQuizIds.size() - 1));
    }

    private void showQuiz(int index) {
        // keepTime runs while mQuiz still holds the question being left, so the time is charged to
        // that question. The time spent loading the next one is not counted, because mShownAt is
        // reset again when it appears.
        keepTime();
        // mIndex is set before the load so that onUI stores the right index in the paper memo.
        mIndex = index;
        new QuizTask(mQuizIds.get(index)).execute();
    }

    private class QuizTask extends SimpleAsyncTask<Void, Void, Quiz> {
        private final int mQuizId;
        private boolean mFavor;

        QuizTask(int quizId) {
            super(QuizActivity.this, true);
            mQuizId = quizId;
        }

        @Override
        protected Quiz onLoad(Void... params) throws Exception {
            // Papers load through loadQuizWithRepalceImg and other entries through loadQuiz. The
            // favour state is fetched only outside papers, where the favour button is visible.
            Quiz quiz = QuizEntry.Paper == mEntry ? Quiz.loadQuizWithRepalceImg(mQuizId) : Quiz.loadQuiz(mQuizId);
            if (QuizEntry.Paper != mEntry) {
                mFavor = Favor.isFavored(mQuizId);
            }
            return quiz;
        }

        @Override
        protected void onUI(Quiz result) {
            mQuiz = result;
            mFavored = mFavor;
            RecentRec.markQuizId(result.getId());
            if (mPaperMemo != null) {
                // The memo records the index only once the question has actually been shown.
                mPaperMemo.setLastIndex(mIndex);
            }
            mShownAt = SystemClock.elapsedRealtime();
            render();
        }
    }

    /** Adds the time spent on the question shown to its answer and, for papers, to the paper. */
    private void keepTime() {
        // Nothing is charged before the first question is shown.
        if (mQuiz == null || mShownAt == 0) {
            return;
        }
        // For example, a question shown at 10000 ms and left at 25000 ms adds 15000 ms to its
        // answer and to the paper total.
        long spent = SystemClock.elapsedRealtime() - mShownAt;
        // Restarting the clock here keeps the same span from being counted twice when two calls
        // follow each other, such as showEnd followed by showQuiz.
        mShownAt = SystemClock.elapsedRealtime();
        Answer answer = AnswerManager.Instance.getAnswer(mQuiz.getId());
        if (answer != null) {
            answer.appendCostTime(spent);
        }
        if (mPaperMemo != null) {
            mPaperMemo.setLastAccTime(mPaperMemo.getLastAccTime() + spent);
        }
    }

    // ========================= rendering

    private void render() {
        Quiz quiz = mQuiz;
        // Shown 1-based, for example "3/20" for index 2.
        mTvIndex.setText((mIndex + 1) + "/" + mQuizIds.size());
        mBtnFavor.setText(mFavored ? R.string.quiz_favored : R.string.quiz_favor);
        // Each render rebuilds the content area from scratch.
        mAreaContent.removeAllViews();
        LayoutInflater inflater = getLayoutInflater();
        if (quiz.getComplexBody() != null && quiz.getComplexBody().length() > 0) {
            HtmlTextHelper.setHtmlTextAndImageLightBox(addText(inflater, R.layout.quiz_body), quiz.getComplexBody(), this);
        }
        // Sub-answers are matched to sub-questions by the same index s.
        Answer answer = AnswerManager.Instance.prepareAnswer(quiz);
        boolean editable = mPolicy.isOptionEditable(quiz);
        for (int s = 0; s < quiz.getSubQuizzes().size(); s++) {
            SubQuiz sub = quiz.getSubQuizzes().get(s);
            SubAnswer subAnswer = answer.getSubAnswers().get(s);
            TextView body = addText(inflater, R.layout.quiz_body);
            HtmlTextHelper.setHtmlTextAndImageLightBox(body, "[" + sub.getTypeName() + "] " + sub.getBody(), this);
            List<String> options = sub.getOptions();
            // After a submit the boxes show the submitted answer; before it they show the draft.
            boolean[] checked = subAnswer.hasActualAnswer() ? subAnswer.getActualAnswer() : subAnswer.getDraftAnswer();
            for (int o = 0; options != null && o < options.size(); o++) {
                CheckBox box = (CheckBox) inflater.inflate(R.layout.quiz_option, mAreaContent, false);
                box.setText(options.get(o));
                // When the checked array is missing or shorter than the options, the extra boxes
                // stay unchecked.
                box.setChecked(checked != null && o < checked.length && checked[o]);
                box.setEnabled(editable);
                // The listener is attached after setChecked, so restoring the saved state does not
                // fire it.
                box.setOnCheckedChangeListener(new OptionListener(quiz, sub, o));
                mAreaContent.addView(box);
            }
            // The user's own answer is shown only when the policy allows it and an answer has been
            // submitted.
            if (mPolicy.isActualAnswerVisible(quiz) && subAnswer.hasActualAnswer() && subAnswer.getActualAnswerDisp() != null) {
                addText(inflater, R.layout.quiz_answer).setText(getString(R.string.quiz_your_answer, subAnswer.getActualAnswerDisp()));
            }
            if (mPolicy.isExceptedAnswerVisible(quiz)) {
                addText(inflater, R.layout.quiz_answer).setText(getString(R.string.quiz_expected_answer, sub.getExpectedAnswerDisp()));
            }
        }
        if (mPolicy.isExplanationVisible(quiz) && quiz.getExplanation() != null) {
            HtmlTextHelper.setHtmlText(addText(inflater, R.layout.quiz_answer), getString(R.string.quiz_explanation) + quiz.getExplanation());
        }
        // Submit visibility is decided per question by the policy.
        mBtnSubmit.setVisibility(mPolicy.isSubmitVisible(quiz) ? View.VISIBLE : View.GONE);
    }

    /**
     * Inflates the view against the content area for its layout params without attaching it, then
     * appends it in order.
     */
    private TextView addText(LayoutInflater inflater, int layout) {
        TextView tv = (TextView) inflater.inflate(layout, mAreaContent, false);
        mAreaContent.addView(tv);
        return tv;
    }

    /**
     * Keeps the quiz and sub-question the box was built for, so a change is recorded against them
     * even if another question is shown by then.
     */
    private class OptionListener implements CompoundButton.OnCheckedChangeListener {
        private final Quiz mOwner;
        private final SubQuiz mSub;
        private final int mOption;

        OptionListener(Quiz owner, SubQuiz sub, int option) {
            mOwner = owner;
            mSub = sub;
            mOption = option;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Every change is recorded, but only a newly checked box goes on to submit or redraw.
            AnswerManager.Instance.getSubAnswer(mOwner, mSub).check(mOption, isChecked);
            if (!isChecked) {
                return;
            }
            // Some questions submit on the first check as the policy decides. Otherwise a
            // single-choice question is redrawn so its boxes match the sub-answer.
            if (mPolicy.isSubmitDirectly(mOwner)) {
                submit();
            } else if (mSub.isSingleChoice()) {
                render();
            }
        }
    }

    /**
     * Builds the actual answer and judges it locally before uploading. If building fails, its
     * message is shown and render restores the boxes.
     */
    private void submit() {
        keepTime();
        final Quiz quiz = mQuiz;
        final Answer answer = AnswerManager.Instance.prepareAnswer(quiz);
        try {
            answer.genActualAnswer();
        } catch (Exception e) {
            ToastHelper.toast(this, e.getMessage());
            render();
            return;
        }
        answer.judge(AnswerManager.Instance, quiz);
        new SimpleAsyncTask<Void, Void, Void>(this, true) {
            @Override
            protected Void onLoad(Void... params) throws Exception {
                AnswerManager.Instance.submitAnswer(quiz.getId());
                return null;
            }

            @Override
            protected void onUI(Void result) {
                // The flag is set only after the upload succeeds.
                AnswerManager.Instance.hasEverSuccInSubmit = true;
                if (QuizEntry.Favor == mEntry) {
                    // For favourites, the policy is told this question has been submitted.
                    mPolicy.markSubmitted(quiz.getId());
                }
                // The caller is now asked to refresh its catalog.
                setResult(RESULT_OK, new Intent().putExtra("catalog_refresh", true));
                render();
            }

            @Override
            protected void onHandleError(String errorMsg) {
                super.onHandleError(errorMsg);
                // After an upload error the screen is still redrawn, because the answer was
                // already judged locally.
                render();
            }
        }.execute();
    }

    // ========================= actions

    @Override
    public void onClick(View v) {
        // Until a question has loaded, only commit and suspend respond.
        if (mQuiz == null && v.getId() != R.id.btn_quiz_commit && v.getId() != R.id.btn_quiz_suspend) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_quiz_prev:
                if (mIndex > 0) {
                    showQuiz(mIndex - 1);
                }
                break;
            case R.id.btn_quiz_next:
                // Next on the last question opens the end dialog instead.
                if (mIndex < mQuizIds.size() - 1) {
                    showQuiz(mIndex + 1);
                } else {
                    showEnd(true);
                }
                break;
            case R.id.btn_quiz_submit:
                submit();
                break;
            case R.id.btn_quiz_favor:
                toggleFavor();
                break;
            case R.id.btn_quiz_note:
                startActivity(new Intent(this, QuizNoteActivity.class).putExtra("quiz_id", mQuiz.getId()));
                break;
            case R.id.btn_quiz_sheet:
                showAnswerSheet();
                break;
            case R.id.btn_quiz_setting:
                showSetting();
                break;
            case R.id.btn_quiz_commit:
                // The current question's time is charged before the dialog opens, so the paper
                // total includes it.
                keepTime();
                PaperCommitFragment.newInstance(mQuizIds.size(), mPaperId).show(getFgMan(), "commit");
                break;
            case R.id.btn_quiz_suspend:
                keepTime();
                PaperQuitFragment.newInstance(mQuizIds.size(), mPaperId, false).show(getFgMan(), "suspend");
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; it always goes through the end flow.
        showEnd(true);
    }

    private void showEnd(boolean shouldQuit) {
        keepTime();
        if (QuizEntry.Paper == mEntry && mPolicy.isReadingMode()) {
            // A paper that is read hands nothing in: leaving just closes it.
            finish();
        } else if (QuizEntry.Paper == mEntry) {
            // A paper that is being answered asks whether to quit, passing the question count and
            // the paper id.
            PaperQuitFragment.newInstance(mQuizIds.size(), mPaperId, shouldQuit).show(getFgMan(), "quit");
        } else {
            // The statistics dialog can report a new id list through onQuizIdsLoaded, which
            // restarts the session with those ids.
            QuizStatisticsFragment f = QuizStatisticsFragment.newInstance(mQuizIds.size(), shouldQuit);
            f.registerOnQuizIdsLoadedListener(this);
            f.show(getFgMan(), "statistics");
        }
    }

    private void toggleFavor() {
        // The quiz id and target are captured, so a result that arrives after the user has moved
        // to another question leaves that question's star alone.
        final int quizId = mQuiz.getId();
        final boolean target = !mFavored;
        new SimpleAsyncTask<Void, Void, Boolean>(this, true) {
            @Override
            protected Boolean onLoad(Void... params) throws Exception {
                return Favor.setFavor(quizId, target);
            }

            @Override
            protected void onUI(Boolean result) {
                if (result != null && result && mQuiz != null && mQuiz.getId() == quizId) {
                    mFavored = target;
                    mBtnFavor.setText(mFavored ? R.string.quiz_favored : R.string.quiz_favor);
                }
            }
        }.execute();
    }

    /**
     * Gives x 0 and the header's bottom edge as y, so popups open just below the header.
     */
    private int[] belowHeader() {
        return new int[] {0, findViewById(R.id.area_quiz_header).getBottom()};
    }

    private void showAnswerSheet() {
        AnswerSheetFragment f = new AnswerSheetFragment();
        Bundle args = new Bundle();
        args.putInt(AnswerSheetFragment.GRAVITY, Gravity.TOP);
        args.putIntArray(AnswerSheetFragment.COORDINATE, belowHeader());
        args.putInt("index", mIndex);
        // The sheet receives this activity's id list itself, along with the current index.
        args.putIntegerArrayList("total", mQuizIds);
        f.setArguments(args);
        f.setItemCallback(this);
        f.setIconCallback(this);
        f.show(getFgMan(), "sheet");
    }

    private void showSetting() {
        // The last argument is false only in TEST mode.
        QuizSettingFragment f = QuizSettingFragment.newInstance(Gravity.TOP | Gravity.RIGHT, belowHeader(),
                QuizModeHolder.getCurrQuizMode() != QuizMode.TEST);
        // Both the policy and this activity listen: the policy updates its rules, and
        // onModeChanged redraws.
        f.registerOnModeChangedListener(mPolicy);
        f.registerOnModeChangedListener(this);
        f.show(getFgMan(), "setting");
    }

    @Override
    public void onModeChanged(QuizMode currQuizMode) {
        showHandInButtons();
        render();
    }

    @Override
    public void locate(int which) {
        // The answer sheet passes the index of the chosen question.
        showQuiz(which);
    }

    @Override
    public void changeIcon(boolean iconStatus) {
        // The sheet button's selected state is the inverse of the reported status.
        mBtnSheet.setSelected(!iconStatus);
    }
}
