/*
 * Robolectric tests that drive QuizActivity through practice sessions. Each test opens a catalog
 * and moves between questions by watching the index label. It checks options taken from ANSWERS
 * and submits, then waits for the answer text before asserting on stored judgements, settings, the
 * answer sheet, favourites, notes and the end-of-round statistics. The helpers share mQuiz, so
 * open() must run before content(), index(), options() or answer(). Scope and mode are static, and
 * @Before resets them for every test.
 */
package com.nd.up91.view.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nd.up91.Flows;
import com.nd.up91.Wait;
import com.nd.up91.c1774.R;
import com.up91.android.domain.Catalog;
import com.up91.android.domain.Favor;
import com.up91.android.domain.ModuleType;
import com.up91.android.domain.Note;
import com.up91.android.domain.RecentRec;
import com.up91.android.domain.User;
import com.up91.android.domain.answer.Answer;
import com.up91.stub.ServerRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    @After
    public void settle() {
        Wait.settle();
    }

    /** The options to check for a right answer and for a wrong one, counted over all sub-questions. */
    private static final Map<Integer, int[][]> ANSWERS = new HashMap<Integer, int[][]>();

    static {
        // Row 0 of each entry is what a right attempt checks, and row 1 is what a wrong attempt
        // checks; answerAll picks the row with right ? 0 : 1.
        ANSWERS.put(1001, new int[][] {{1}, {0}});           // single choice
        ANSWERS.put(1002, new int[][] {{0, 2, 3}, {0}});     // multiple choice
        ANSWERS.put(1010, new int[][] {{3}, {0}});
        ANSWERS.put(1003, new int[][] {{0, 1}, {2}});        // X choice
        ANSWERS.put(1004, new int[][] {{0}, {1}});           // completion, self-graded
        ANSWERS.put(1005, new int[][] {{0}, {1}});           // brief, self-graded
        ANSWERS.put(1006, new int[][] {{0}, {1}});           // true or false
        ANSWERS.put(1007, new int[][] {{1}, {0}});
        // Indices run on across the group's sub-questions, so 5 and 6 belong to a later
        // sub-question, not to the first one's option list.
        ANSWERS.put(1008, new int[][] {{2, 5, 6}, {0, 4, 7}}); // group: single, true or false, brief
    }

    /**
     * Set only by open(); every view helper below reads from it.
     */
    private QuizActivity mQuiz;

    @Before
    public void practice() {
        // Both settings are static and outlive a test, so each test starts from scope ALL in
        // practice mode.
        Catalog.sCurrScope = Catalog.CatalogScope.ALL;
        QuizModeHolder.setCurrQuizMode(QuizMode.PRACTICE);
    }

    private void open(int catalogId) {
        // The bank type and AnswerManager are set before the activity is built, because its setup
        // reads them.
        ModuleType.setCurBankType(ModuleType.loadPracitice().get(0));
        AnswerManager.Instance.init(new AnswerSpecDAO());
        Intent intent = new Intent().putExtra("quiz_entry", QuizEntry.Spec).putExtra("catalog_id", catalogId);
        // setup() takes the activity through create, start and resume; the questions show up
        // later, so the test waits for the content area to gain children.
        mQuiz = Robolectric.buildActivity(QuizActivity.class, intent).setup().get();
        Wait.until(() -> content().getChildCount() > 0);
    }

    private ViewGroup content() {
        return (ViewGroup) mQuiz.findViewById(R.id.area_quiz_content);
    }

    /**
     * The label reads position then total, such as "3/7"; moveTo matches the part before the slash
     * and answerAll parses the part after it.
     */
    private String index() {
        return ((TextView) mQuiz.findViewById(R.id.tv_quiz_index)).getText().toString();
    }

    private List<CheckBox> options() {
        return Flows.options(mQuiz);
    }

    /**
     * A TextView, including a CheckBox or an EditText, gives its own text plus a newline and is
     * not searched further; a ViewGroup concatenates its children depth-first in order; any other
     * view gives "".
     */
    private static String text(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /**
     * Only waits and does not navigate; the trailing slash keeps index 1 from matching "11/12",
     * because "11/12".startsWith("1/") is false.
     */
    private void moveTo(int index) {
        String prefix = index + "/";
        Wait.until(() -> index().startsWith(prefix));
    }

    /** Checks the options, submits when the screen asks for it and waits for the verdict. */
    private void answer(int... checks) {
        for (int c : checks) {
            options().get(c).setChecked(true);
        }
        // Where no submit button shows, the test does not click; the wait below covers both cases.
        if (mQuiz.findViewById(R.id.btn_quiz_submit).getVisibility() == View.VISIBLE) {
            mQuiz.findViewById(R.id.btn_quiz_submit).performClick();
        }
        // Returns once the correct-answer label appears in the content, which is the sign that a
        // verdict was shown.
        Wait.until(() -> text(content()).contains("正确答案："));
    }

    /** Answers every question of the catalog, right or wrong, and returns the ids answered. */
    private List<Integer> answerAll(int catalogId, boolean right) {
        open(catalogId);
        List<Integer> ids = new ArrayList<Integer>();
        // For "1/7" the total is 7, so the loop visits positions 1 to 7.
        int total = Integer.parseInt(index().split("/")[1]);
        for (int i = 1; i <= total; i++) {
            moveTo(i);
            // The id of the question on screen keys ANSWERS, so every id in a catalog needs an
            // entry there.
            int id = RecentRec.getQuizId();
            ids.add(id);
            answer(ANSWERS.get(id)[right ? 0 : 1]);
            String shown = text(content());
            // Completion and brief answers have no display text, so no "your answer" line.
            assertEquals(id != 1004 && id != 1005, shown.contains("你的答案："));
            // Guards against a missing answer being printed as the literal text null.
            assertFalse(shown.contains("你的答案：null"));
            // The -1 limit keeps trailing empty parts, so the count of separators is exact:
            // "a解析：b" splits into 2 parts, which means 1 explanation.
            assertEquals(1, shown.split("解析：", -1).length - 1);
            // After the verdict the options are locked.
            assertFalse(options().get(0).isEnabled());
            mQuiz.findViewById(R.id.btn_quiz_next).performClick();
        }
        return ids;
    }

    @Test
    public void everyTypeIsJudgedRightAndWrong() throws Exception {
        // The loop makes two passes, all right and then all wrong, and each pass has its own new
        // learner.
        for (boolean right : new boolean[] {true, false}) {
            Flows.newLearner(right ? "judgedright" : "judgedwrong");
            List<Integer> ids = answerAll(100, right);
            ids.addAll(answerAll(200, right));
            // Catalogs 100 and 200 together give nine answered questions.
            assertEquals(9, ids.size());
            // The stored latest judgement of every answered id must agree with the pass.
            for (Answer a : Answer.getAnswers(ids)) {
                assertEquals(right, a.getLastestJudge());
            }
        }
    }

    @Test
    public void multipleChoiceWithNothingCheckedIsRefused() throws Exception {
        Flows.newLearner("hasty");
        open(111);
        // Each click waits for the label to change, so the id read on the next check belongs to
        // the new question.
        while (RecentRec.getQuizId() != 1002) {
            String before = index();
            mQuiz.findViewById(R.id.btn_quiz_next).performClick();
            Wait.until(() -> !index().equals(before));
        }
        // Submitting with no option checked shows a toast and records nothing for the question.
        mQuiz.findViewById(R.id.btn_quiz_submit).performClick();
        assertEquals("未作答", ShadowToast.getTextOfLatestToast());
        assertFalse(AnswerManager.Instance.hasAnswered(1002));
    }

    /**
     * NATIVE graphics lets the labels get a real text layout, so getLineCount() measures actual
     * wrapping.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void settingsSwitchToReadingWhichShowsAnswersAndLocksOptions() throws Exception {
        Flows.newLearner("reader");
        open(111);
        assertTrue(options().get(0).isEnabled());
        mQuiz.findViewById(R.id.btn_quiz_setting).performClick();
        Wait.until(() -> Flows.inDialog(R.id.quiz_setting_mode) != null);
        // Every label shows, on one line.
        for (int id : new int[] {R.id.quiz_setting_mode, R.id.quiz_setting_fullscreen, R.id.quiz_setting_theme}) {
            TextView label = (TextView) Flows.inDialog(id);
            // getLayout() stays null until the label has been laid out, and before then the line
            // count can't be trusted.
            Wait.until(() -> label.getLayout() != null);
            assertTrue(label.getText().length() > 0);
            assertEquals(1, label.getLineCount());
        }
        ((ToggleButton) Flows.inDialog(R.id.quiz_setting_mode)).toggle();
        // Toggling switches to reading mode: answers and explanations show and options are
        // disabled.
        Wait.until(() -> text(content()).contains("正确答案："));
        assertEquals(QuizMode.READING, QuizModeHolder.getCurrQuizMode());
        assertFalse(options().get(0).isEnabled());
        assertTrue(text(content()).contains("解析："));

        // The listeners are registered again each time the settings open.
        mQuiz.findViewById(R.id.btn_quiz_setting).performClick();
        Wait.until(() -> Flows.inDialog(R.id.quiz_setting_mode) != null);
        ((ToggleButton) Flows.inDialog(R.id.quiz_setting_mode)).toggle();
        // The second toggle returns to practice, the answer label disappears and options are
        // enabled again.
        Wait.until(() -> !text(content()).contains("正确答案："));
        assertTrue(options().get(0).isEnabled());
    }

    @Test
    public void answerSheetJumpsToTheQuestionChosen() throws Exception {
        Flows.newLearner("sheeter");
        open(100);
        mQuiz.findViewById(R.id.btn_quiz_sheet).performClick();
        Wait.until(() -> Flows.inDialog(R.id.gv_answer_sheet) != null);
        GridView grid = (GridView) Flows.inDialog(R.id.gv_answer_sheet);
        // Catalog 100 has seven questions, one cell each.
        Wait.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 7);
        // Position 4 counts from zero, so it is question 5, which moveTo then waits for.
        grid.performItemClick(null, 4, 4);
        moveTo(5);
    }

    @Test
    public void favouriteStarTurnsOnAndOff() throws Exception {
        Flows.newLearner("starrer");
        open(111);
        // The star is a TextView whose label flips between two texts, while Favor.isFavored tracks
        // the same state.
        TextView favor = (TextView) mQuiz.findViewById(R.id.btn_quiz_favor);
        int id = RecentRec.getQuizId();
        favor.performClick();
        Wait.until(() -> "已收藏".equals(favor.getText().toString()));
        assertTrue(Favor.isFavored(id));
        favor.performClick();
        Wait.until(() -> "收藏".equals(favor.getText().toString()));
        assertFalse(Favor.isFavored(id));
    }

    @Test
    public void notesListOthersLoadOwnRefuseEmptyAndSubmit() throws Exception {
        // Notes need a logged-in user, so ServerRule.ensure runs before login.
        ServerRule.ensure();
        User.login("carol", "carol123");
        QuizNoteActivity notes = Robolectric.buildActivity(QuizNoteActivity.class,
                new Intent().putExtra("quiz_id", 1001)).setup().get();
        EditText input = (EditText) notes.findViewById(R.id.et_quiz_note_input);
        ListView others = (ListView) notes.findViewById(R.id.lv_quiz_notes);
        // Loading finishes when the user's own note fills the input and two notes from others fill
        // the list.
        Wait.until(() -> "排除法很好用。".equals(input.getText().toString())
                && others.getAdapter() != null && others.getAdapter().getCount() == 2);
        // Input of only spaces counts as empty and is refused with a toast.
        input.setText("  ");
        notes.findViewById(R.id.tv_header_right).performClick();
        assertEquals("请填写笔记内容再提交", ShadowToast.getTextOfLatestToast());

        // A second screen for question 1010 submits a new note, and Note.getMyNote then returns
        // its text.
        notes = Robolectric.buildActivity(QuizNoteActivity.class, new Intent().putExtra("quiz_id", 1010)).setup().get();
        ((EditText) notes.findViewById(R.id.et_quiz_note_input)).setText("看图先看坐标。");
        notes.findViewById(R.id.tv_header_right).performClick();
        Wait.until(() -> "笔记已提交".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("看图先看坐标。", Note.getMyNote(1010).getContent());
    }

    @Test
    public void statisticsAfterTheLastQuestionThenRedoWrong() throws Exception {
        Flows.newLearner("redoer");
        open(111);
        // Three questions are answered right except 1010, which takes its wrong row, so 2 of 3 are
        // right and the rate shows as 66.7%.
        for (int i = 1; i <= 3; i++) {
            moveTo(i);
            int id = RecentRec.getQuizId();
            answer(ANSWERS.get(id)[id == 1010 ? 1 : 0]);
            mQuiz.findViewById(R.id.btn_quiz_next).performClick();
        }
        // After the last question, next opens the statistics dialog; its second button redoes the
        // wrong answers.
        Wait.until(() -> Flows.inDialog(R.id.btn_dlg_2) != null);
        assertEquals("共3题，已做3题，做对2题，正确率66.7%",
                ((TextView) Flows.inDialog(R.id.tv_dlg_content)).getText().toString());
        Flows.inDialog(R.id.btn_dlg_2).performClick();
        // The redo round holds only the one wrong question, so it shows "1/1" with 1010 and the
        // options unlocked.
        Wait.until(() -> "1/1".equals(index()));
        assertEquals(1010, RecentRec.getQuizId());
        assertTrue(options().get(0).isEnabled());
    }
}
