/*
 * Robolectric tests of the paper screens: the paged, filterable paper list, the prepare screen,
 * taking paper 3002 in test mode, handing it in, the grades screen, review and retake. Helpers
 * chain as a person would: tapPaper opens the list and taps a paper, startNext follows each
 * started intent, answerRight ticks the right options from PAPER_3002 and waits until the server
 * has the answer, and answerAllAndHandIn does this for all four questions and confirms the
 * hand-in. filterDialog tells a newly opened filter dialog apart from an earlier one or a loading
 * dialog by identity and by its area spinner.
 */
package com.nd.up91.view.paper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nd.up91.Flows;
import com.nd.up91.Wait;
import com.nd.up91.c1774.R;
import com.nd.up91.view.quiz.AnswerManager;
import com.nd.up91.view.quiz.QuizActivity;
import com.up91.android.domain.Paper;
import com.up91.android.domain.PaperInfos;
import com.up91.android.domain.RecentRec;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PaperTest {

    @After
    public void settle() {
        Wait.settle();
    }

    /** Paper 3002 in the order the client shows it, with the options that answer each one right. */
    private static final int[][] PAPER_3002 = {{2001, 0}, {2004, 0}, {2002, 1, 2}, {2006, 1, 4}};

    private static ListView papers(Activity list) {
        return (ListView) list.findViewById(R.id.lv_paper_infos);
    }

    private static int rows(Activity list) {
        ListAdapter a = papers(list).getAdapter();
        // The footer row is not a paper, so it is subtracted: an adapter of 11 with one footer
        // gives 10 rows.
        return a == null ? 0 : a.getCount() - papers(list).getFooterViewsCount();
    }

    private static Activity startNext(Activity from) throws Exception {
        // Starting an activity may happen after background work, so the intent is awaited before
        // it is taken and launched.
        Wait.until(() -> shadowOf(from).peekNextStartedActivity() != null);
        return Flows.start(shadowOf(from).getNextStartedActivity());
    }

    /** Taps the paper in the list, as a person does, and follows to the screen that opens. */
    private static Activity tapPaper(int paperId) throws Exception {
        Activity list = Robolectric.buildActivity(PaperInfosActivity.class).setup().get();
        Wait.until(() -> rows(list) > 0);
        ListView lv = papers(list);
        // Only rows above the footer are scanned, so getItem is never asked for the footer
        // position.
        for (int i = 0; i < rows(list); i++) {
            if (((Paper) lv.getAdapter().getItem(i)).getId() == paperId) {
                // A real row view is built and passed, for listeners that read the clicked view.
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
                return startNext(list);
            }
        }
        // Reached only when no loaded row has the paper id.
        throw new AssertionError("paper not listed");
    }

    private static void waitForQuestion(Activity quiz, int number) {
        Wait.until(() -> ((TextView) quiz.findViewById(R.id.tv_quiz_index)).getText().toString().startsWith(number + "/")
                && !Flows.options(quiz).isEmpty() && RecentRec.getQuizId() == PAPER_3002[number - 1][0]);
    }

    /** Answers question {@code number} right and waits until the server holds the answer. */
    private static void answerRight(Activity quiz, int number) {
        waitForQuestion(quiz, number);
        int[] row = PAPER_3002[number - 1];
        // Index 0 of the row is the question id, so ticking starts from index 1.
        for (int i = 1; i < row.length; i++) {
            Flows.options(quiz).get(row[i]).setChecked(true);
        }
        // The submit button is only clicked when visible; when it is hidden, ticking is all the
        // question takes.
        if (quiz.findViewById(R.id.btn_quiz_submit).getVisibility() == View.VISIBLE) {
            quiz.findViewById(R.id.btn_quiz_submit).performClick();
        }
        Wait.until(() -> {
            int[] saved = Paper.getSubmittedQuizIds(3002);
            // The ids are matched as text inside Arrays.toString, e.g. "[2001, 2004]" contains
            // "2004".
            return saved != null && Arrays.toString(saved).contains(String.valueOf(row[0]));
        });
    }

    /** Answers every question right from the first and hands the paper in; returns the grades screen. */
    private static FragmentActivity answerAllAndHandIn(Activity quiz) throws Exception {
        for (int i = 1; i <= 4; i++) {
            answerRight(quiz, i);
            // There is no next question after the fourth, so the next button is only pressed three
            // times.
            if (i < 4) {
                quiz.findViewById(R.id.btn_quiz_next).performClick();
            }
        }
        quiz.findViewById(R.id.btn_quiz_commit).performClick();
        Wait.until(() -> Flows.inDialog(R.id.btn_quiz_commit) != null);
        // The confirm button in the dialog has the same id as the quiz's hand-in button, so it is
        // looked up inside the dialog.
        Flows.inDialog(R.id.btn_quiz_commit).performClick();
        return (FragmentActivity) startNext(quiz);
    }

    /** From the list through prepare, takes the paper in test mode and hands it in. */
    private static FragmentActivity handIn(String learner) throws Exception {
        Flows.newLearner(learner);
        Activity prepare = tapPaper(3002);
        // The test button on the prepare screen starts the quiz in test mode.
        prepare.findViewById(R.id.btn_prepare_test).performClick();
        return answerAllAndHandIn(startNext(prepare));
    }

    @Test
    public void listPagesPastTenAndTheFilterIsKeptAcrossARestart() throws Exception {
        Flows.newLearner("filterer");
        Activity list = Robolectric.buildActivity(PaperInfosActivity.class).setup().get();
        // The first page holds ten papers plus a footer row.
        Wait.until(() -> rows(list) == 10);
        assertEquals(1, papers(list).getFooterViewsCount());
        ListView lv = papers(list);
        PaperListFragment fragment = (PaperListFragment) ((FragmentActivity) list).getSupportFragmentManager()
                .findFragmentById(R.id.fg_paper_list);
        // The arguments follow the scroll listener's order, first visible 5, visible 6, total 11,
        // so 5 + 6 reaches the end of 11 items; the list then grows to 12 rows and loses its
        // footer.
        fragment.onScroll(lv, 5, 6, 11);
        Wait.until(() -> rows(list) == 12);
        assertEquals(0, lv.getFooterViewsCount());

        list.findViewById(R.id.tv_header_right).performClick();
        AlertDialog filter = filterDialog(null);
        // The labels are dark on the light panel they sit on.
        ViewGroup panel = (ViewGroup) filter.findViewById(R.id.sp_filter_area).getParent();
        int label = ((TextView) panel.getChildAt(0)).getCurrentTextColor();
        // Luminance runs from 0 to 1; a gap over 0.5 means the panel is much lighter than the
        // label text.
        assertTrue(Color.luminance(((ColorDrawable) panel.getBackground()).getColor()) - Color.luminance(label) > 0.5);
        ((Spinner) filter.findViewById(R.id.sp_filter_area)).setSelection(1);
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Area 1 narrows the list to six papers.
        Wait.until(() -> rows(list) == 6);

        Activity again = Robolectric.buildActivity(PaperInfosActivity.class).setup().get();
        Wait.until(() -> rows(again) == 6);
        again.findViewById(R.id.tv_header_right).performClick();
        // The earlier dialog is passed so the wait ignores it and returns only the new one, whose
        // area spinner must still be at 1.
        AlertDialog kept = filterDialog(filter);
        assertEquals(1, ((Spinner) kept.findViewById(R.id.sp_filter_area)).getSelectedItemPosition());
        ((Spinner) kept.findViewById(R.id.sp_filter_bank)).setSelection(2);
        ((Spinner) kept.findViewById(R.id.sp_filter_year)).setSelection(1);
        kept.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This bank and year leave no papers, so the refilter view and the no-result message
        // appear.
        Wait.until(() -> again.findViewById(R.id.ll_refilter).getVisibility() == View.VISIBLE);
        assertTrue(again.findViewById(R.id.tv_paperinfos_msg).isShown());
        again.findViewById(R.id.ll_refilter).performClick();
        AlertDialog refilter = filterDialog(kept);
        ((Spinner) refilter.findViewById(R.id.sp_filter_bank)).setSelection(0);
        ((Spinner) refilter.findViewById(R.id.sp_filter_year)).setSelection(0);
        refilter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Setting bank and year back to 0 restores the six papers of area 1.
        Wait.until(() -> papers(again).isShown() && rows(again) == 6);
        // Papers found: the no-result text goes with the refilter view.
        assertFalse(again.findViewById(R.id.tv_paperinfos_msg).isShown());
    }

    @Test
    public void aFilterStartedWhileAPageLoadsLetsThePageAppendThenReplacesTheList() throws Exception {
        Flows.newLearner("hurried");
        Activity list = Robolectric.buildActivity(PaperInfosActivity.class).setup().get();
        Wait.until(() -> rows(list) == 10);
        list.findViewById(R.id.tv_header_right).performClick();
        AlertDialog filter = filterDialog(null);
        ((Spinner) filter.findViewById(R.id.sp_filter_area)).setSelection(1);
        // The next page is still loading when the filter is confirmed.
        Deque<Runnable> held = new ArrayDeque<Runnable>();
        // Background tasks are held in the deque instead of running, so the test chooses when the
        // page load and the filter load finish.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ((PaperListFragment) ((FragmentActivity) list).getSupportFragmentManager().findFragmentById(R.id.fg_paper_list))
                .onScroll(papers(list), 5, 6, 11);
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        List<Integer> shown = new ArrayList<Integer>();
        // The observer is registered after both tasks are queued but before either runs, so it
        // records each change to the row count.
        papers(list).getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                shown.add(rows(list));
            }
        });
        Wait.until(() -> held.size() == 2);
        // poll takes from the head, so the page load queued first runs before the filter's load.
        while (!held.isEmpty()) {
            held.poll().run();
        }
        Wait.until(() -> shown.size() == 2);
        // The page first appends to 12 rows, then the filter replaces the list with its 6 papers.
        assertEquals(Arrays.asList(12, 6), shown);
    }

    /** Waits past the loading dialog for a filter dialog other than the previous one. */
    private static AlertDialog filterDialog(AlertDialog previous) {
        // Both checks are needed: a loading dialog is the latest dialog for a while but has no
        // filter spinners.
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != previous
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.sp_filter_area) != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void prepareShowsTheFiguresOrNoneAndTheGuideOnlyOnce() throws Exception {
        Flows.newLearner("preparer");
        // The arguments are passed straight to PaperInfos.load; its first item and that item's
        // user status feed the prepare screen.
        PaperInfos infos = PaperInfos.load(0, 0, 0, 0, 10);
        Intent intent = new Intent().putExtra("item", infos.getItems().get(0)).putExtra("status", infos.getUserStatus().get(0));
        ActivityController<PracticePrepareActivity> controller = Robolectric.buildActivity(PracticePrepareActivity.class, intent).setup();
        FragmentActivity first = controller.get();
        // Turning the phone while the guide shows keeps the screen (the guide's pages can't be recreated).
        Configuration landscape = new Configuration(first.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange keeps the same activity only when the activity declares that it
        // handles the change itself; otherwise Robolectric recreates it and the assertSame fails.
        controller.configurationChange(landscape);
        assertSame(first, controller.get());
        assertEquals("6", ((TextView) first.findViewById(R.id.tv_prepare_setting_questions_number)).getText().toString());
        assertEquals("100", ((TextView) first.findViewById(R.id.tv_prepare_setting_score)).getText().toString());
        assertEquals("60", ((TextView) first.findViewById(R.id.tv_prepare_setting_test_time)).getText().toString());
        assertEquals("题", ((TextView) first.findViewById(R.id.tv_prepare_question_count_unit)).getText().toString());
        assertEquals("分", ((TextView) first.findViewById(R.id.tv_prepare_score_unit)).getText().toString());
        assertEquals("分钟", ((TextView) first.findViewById(R.id.tv_prepare_test_time_unit)).getText().toString());
        assertNotNull(first.getSupportFragmentManager().findFragmentByTag("PaperPracticePrepare"));

        // A paper with an empty PaperPart list has no questions, so the screen must show the
        // "none" texts and hide the score unit.
        Paper empty = new Gson().fromJson("{\"Id\":3999,\"Title\":\"空卷\",\"PaperPart\":[]}", Paper.class);
        intent = new Intent().putExtra("item", empty).putExtra("status", new PaperInfos.UserStatus(3999, 0));
        FragmentActivity second = Robolectric.buildActivity(PracticePrepareActivity.class, intent).setup().get();
        assertEquals("暂无题目", ((TextView) second.findViewById(R.id.tv_prepare_setting_questions_number)).getText().toString());
        assertEquals("暂无", ((TextView) second.findViewById(R.id.tv_prepare_setting_score)).getText().toString());
        assertEquals(View.GONE, second.findViewById(R.id.tv_prepare_score_unit).getVisibility());
        // The second prepare screen adds no guide fragment.
        assertNull(second.getSupportFragmentManager().findFragmentByTag("PaperPracticePrepare"));
    }

    @Test
    public void testModePaperLeftResumedThenHandedInWithGradesAndRanking() throws Exception {
        Flows.newLearner("examinee");
        Activity prepare = tapPaper(3002);
        prepare.findViewById(R.id.btn_prepare_test).performClick();
        Activity quiz = startNext(prepare);
        waitForQuestion(quiz, 1);
        // Leaving before any answer shows a dialog; its button 3 keeps the quiz open.
        quiz.onBackPressed();
        Wait.until(() -> Flows.inDialog(R.id.btn_dlg_3) != null);
        assertEquals("还没有做题，确定退出吗？", ((TextView) Flows.inDialog(R.id.tv_dlg_content)).getText().toString());
        Flows.inDialog(R.id.btn_dlg_3).performClick();
        assertFalse(quiz.isFinishing());
        answerRight(quiz, 1);
        // Test mode hides the verdict and keeps the options open.
        assertTrue(Flows.options(quiz).get(1).isEnabled());
        quiz.findViewById(R.id.btn_quiz_next).performClick();
        waitForQuestion(quiz, 2);
        quiz.onBackPressed();
        Wait.until(() -> Flows.inDialog(R.id.btn_dlg_1) != null);
        // With one of four answered, the dialog counts three left; button 1 leaves and finishes
        // the quiz.
        assertEquals("还有3题未做", ((TextView) Flows.inDialog(R.id.tv_dlg_content)).getText().toString());
        Flows.inDialog(R.id.btn_dlg_1).performClick();
        assertTrue(quiz.isFinishing());

        // Tapping the same paper again goes straight to the quiz at the question last reached,
        // skipping prepare.
        Activity resumed = tapPaper(3002);
        waitForQuestion(resumed, 2);
        resumed.findViewById(R.id.btn_quiz_prev).performClick();
        waitForQuestion(resumed, 1);
        // Option 0 is the answer stored for question 1, 2001.
        assertTrue(Flows.options(resumed).get(0).isChecked());
        FragmentActivity grades = answerAllAndHandIn(resumed);

        // All four answered right gives a full score; only the start of the text is checked.
        assertTrue(((TextView) grades.findViewById(R.id.tv_paper_score)).getText().toString().startsWith("100"));
        ListView ranking = ((ListFragment) grades.getSupportFragmentManager().findFragmentById(R.id.fg_ranking_list)).getListView();
        Wait.until(() -> ranking.getAdapter() != null && ranking.getAdapter().getCount() > 0);
        ListView analysis = ((ListFragment) grades.getSupportFragmentManager().findFragmentById(R.id.fg_capability_analysis)).getListView();
        assertTrue(analysis.getAdapter().getCount() > 0);
    }

    @Test
    public void reviewShowsTheAnswersAndRetakeResetsThePaper() throws Exception {
        FragmentActivity grades = handIn("reviewer");
        grades.findViewById(R.id.btn_prepare_reading).performClick();
        Activity review = startNext(grades);
        waitForQuestion(review, 1);
        // In a review the options show the stored answer but cannot be changed.
        assertFalse(Flows.options(review).get(0).isEnabled());
        assertTrue(Flows.options(review).get(0).isChecked());
        // A review offers no hand-in, and back leaves it.
        assertEquals(View.GONE, review.findViewById(R.id.btn_quiz_commit).getVisibility());
        assertEquals(View.GONE, review.findViewById(R.id.btn_quiz_suspend).getVisibility());
        review.onBackPressed();
        assertTrue(review.isFinishing());

        // A fresh grades screen is built from the same intent, since the earlier one started the
        // review.
        grades = Robolectric.buildActivity(GradeStatisticsActivity.class, grades.getIntent()).setup().get();
        grades.findViewById(R.id.btn_prepare_test).performClick();
        Wait.until(() -> Flows.inDialog(R.id.btn_dlg_1) != null);
        // Button 1 confirms the retake, which clears the stored answers before the prepare screen
        // opens.
        Flows.inDialog(R.id.btn_dlg_1).performClick();
        Activity prepare = startNext(grades);
        prepare.findViewById(R.id.btn_prepare_test).performClick();
        Activity retake = startNext(prepare);
        waitForQuestion(retake, 1);
        assertFalse(Flows.options(retake).get(0).isChecked());
        assertEquals(0, AnswerManager.Instance.getAnsweredCount());
        int[] saved = Paper.getSubmittedQuizIds(3002);
        // After the reset the server holds no submitted ids for the paper, reported as null or an
        // empty array.
        assertTrue(saved == null || saved.length == 0);
    }
}
