/*
 * Robolectric tests of the home screen. They check that tiles stay locked until module types load
 * and then lay out two per row, that a new user's course is shown and activated, and that a user
 * refused the course gets a dialog leading to the course list. They also check that the continue
 * entry resumes the last practice and that back asks before quitting. Three tests build
 * HomeActivity after User.login, one builds it straight away as a guest, and one goes through
 * Flows.launch and the guest login prompt.
 */
package com.nd.up91.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nd.up91.Flows;
import com.nd.up91.Wait;
import com.nd.up91.c1774.R;
import com.nd.up91.view.home.HomeActivity;
import com.nd.up91.view.quiz.AnswerManager;
import com.nd.up91.view.quiz.AnswerSpecDAO;
import com.nd.up91.view.quiz.QuizActivity;
import com.nd.up91.view.quiz.QuizEntry;
import com.up91.android.domain.Catalog;
import com.up91.android.domain.ModuleType;
import com.up91.android.domain.RecentRec;
import com.up91.android.domain.User;
import com.up91.stub.ServerRule;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Drains both background pools after each test, so a late result cannot post into the next
     * test.
     */
    @After
    public void settle() {
        Wait.settle();
    }

    /**
     * Logs in before building HomeActivity, so home starts with that user already set.
     */
    private static HomeActivity homeAs(String name, String password) throws Exception {
        ServerRule.ensure();
        User.login(name, password);
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void tilesUnlockWhenModulesLoadAndAreLaidOutForBoth() throws Exception {
        ServerRule.ensure();
        Deque<Runnable> held = new ArrayDeque<Runnable>();
        // AsyncTasks now only queue their work in held instead of running it, so the module types
        // cannot load until the test runs the queue.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View more = home.findViewById(R.id.area_dashboard_more);
        more.performClick();
        // While loading, the more tile only shows a toast and starts nothing.
        assertEquals("正在加载题库，请稍候", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).peekNextStartedActivity());
        // Each pass runs everything queued so far, including tasks queued by earlier passes or
        // clicks, then taps again until the tile starts an activity.
        Wait.until(() -> {
            while (!held.isEmpty()) {
                held.poll().run();
            }
            more.performClick();
            return shadowOf(home).peekNextStartedActivity() != null;
        });
        // Once loaded, the more tile opens MoreActivity.
        assertEquals(MoreActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        ViewGroup grid = (ViewGroup) home.findViewById(R.id.area_home_content);
        // Both kinds: practice and papers side by side in one row, practice first, every tile half
        // the width.
        View spec = home.findViewById(R.id.area_dashboard_spec);
        View exam = home.findViewById(R.id.area_dashboard_exam);
        // Indexes 2 and 3 put the practice tile directly before the papers tile in the grid.
        assertEquals(2, grid.indexOfChild(spec));
        assertEquals(3, grid.indexOfChild(exam));
        // Widths are only meaningful once the grid has been laid out again after loading.
        Wait.until(() -> !grid.isLayoutRequested());
        for (View tile : new View[] {spec, exam, home.findViewById(R.id.area_dashboard_recommend), more}) {
            // Each of the four tiles is half the grid's width within 20 pixels; in a 480-pixel
            // grid that means 240 plus or minus 20.
            assertEquals(grid.getWidth() / 2, tile.getWidth(), 20);
        }
        // Equal tops, with practice ending before papers begins, mean one row with practice on the
        // left.
        assertEquals(spec.getTop(), exam.getTop());
        assertTrue(spec.getRight() <= exam.getLeft());
        // The recommend and more tiles likewise share a row.
        assertEquals(home.findViewById(R.id.area_dashboard_recommend).getTop(), more.getTop());
    }

    @Test
    public void courseShownAndActivatedForANewUser() throws Exception {
        ServerRule.ensure();
        // A freshly registered account, so home meets a user who has not used the course before.
        User.register("joiner", "pw", "新人");
        HomeActivity home = homeAs("joiner", "pw");
        TextView current = (TextView) home.findViewById(R.id.tv_course_current);
        // The course name appears only after background loading, so the test waits for it.
        Wait.until(() -> "公务员考试".equals(current.getText().toString()));
        // Showing home has also activated the course for this user.
        assertTrue(User.getUser().isCurCourseValid());
    }

    /**
     * Native graphics measure text with real fonts, which the one-line check on the dialog message
     * depends on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void userWaitingForAuditGetsTheDialogThatOpensTheCourseList() throws Exception {
        Activity home = Flows.launch(new ArrayList<String>());
        // Logs in through the favorites tile as an account the course refuses, so home answers
        // with a toast and a confirm dialog.
        Flows.loginThroughPrompt(home, home.findViewById(R.id.area_dashboard_favor), "erin", "erin123");
        Wait.until(() -> Flows.inDialog(R.id.btn_dlg_confirm) != null);
        assertEquals("您没有当前课程的使用权限，请选择其他课程", ShadowToast.getTextOfLatestToast());
        View confirm = Flows.inDialog(R.id.btn_dlg_confirm);
        // The message is taken as the first child of the confirm button's parent in the dialog
        // layout.
        TextView message = (TextView) ((ViewGroup) confirm.getParent()).getChildAt(0);
        // getLayout stays null until the text view is laid out, so the line count is not read
        // before then.
        Wait.until(() -> message.getLayout() != null);
        // The whole message shows on one line.
        assertEquals(1, message.getLineCount());
        confirm.performClick();
        // Confirming the dialog shows the course list on home.
        assertEquals(View.VISIBLE, home.findViewById(R.id.lv_course_list).getVisibility());
    }

    @Test
    public void continueSaysNoRecordThenResumesTheLastPractice() throws Exception {
        HomeActivity home = homeAs("carol", "carol123");
        TextView recent = (TextView) home.findViewById(R.id.tv_dashboard_recentrec);
        // The continue entry is tapped only once the course is valid, so the toast reflects
        // missing records and not a missing course.
        Wait.until(() -> User.getUser().isCurCourseValid());
        recent.performClick();
        assertEquals("本课程暂无作答记录", ShadowToast.getTextOfLatestToast());

        // The quiz screen is started directly instead of from home, so the static values it reads
        // are set here: the first practice module type, the root catalog name to remember, the
        // answer manager and the ALL scope.
        ModuleType.setCurBankType(ModuleType.loadPracitice().get(0));
        RecentRec.cacheRootCatalogName("言语理解");
        AnswerManager.Instance.init(new AnswerSpecDAO());
        Catalog.sCurrScope = Catalog.CatalogScope.ALL;
        // The extras pick a spec practice on catalog 112.
        Intent intent = new Intent(home, QuizActivity.class).putExtra("quiz_entry", QuizEntry.Spec).putExtra("catalog_id", 112);
        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class, intent).setup().get();
        LinearLayout content = (LinearLayout) quiz.findViewById(R.id.area_quiz_content);
        Wait.until(() -> content.getChildCount() > 0);
        quiz.findViewById(R.id.btn_quiz_next).performClick();
        // The index text starts with "2/" once the second question is showing.
        Wait.until(() -> ((TextView) quiz.findViewById(R.id.tv_quiz_index)).getText().toString().startsWith("2/"));
        // The quiz is finished before a fresh home is built, and that home must then offer to
        // resume it.
        quiz.finish();

        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        recent = (TextView) home.findViewById(R.id.tv_dashboard_recentrec);
        // The continue entry now names the root catalog cached above.
        assertTrue(recent.getText().toString().contains("言语理解"));
        recent.performClick();
        // Tapping it starts QuizActivity, and the restarted quiz must reopen on the second
        // question.
        Intent resumed = shadowOf(home).getNextStartedActivity();
        assertEquals(QuizActivity.class.getName(), resumed.getComponent().getClassName());
        QuizActivity again = (QuizActivity) Flows.start(resumed);
        Wait.until(() -> ((TextView) again.findViewById(R.id.tv_quiz_index)).getText().toString().startsWith("2/"));
    }

    @Test
    public void backShowsTheQuitDialog() throws Exception {
        HomeActivity home = homeAs("bob", "bob123");
        home.onBackPressed();
        // Back brings up a dialog instead of finishing at once.
        Wait.until(() -> Flows.inDialog(R.id.tv_dlg_content) != null);
        assertEquals("确定要退出程序吗？", ((TextView) Flows.inDialog(R.id.tv_dlg_content)).getText().toString());
        // The dialog's second button declines, so home stays open.
        Flows.inDialog(R.id.btn_dlg_2).performClick();
        assertTrue(!home.isFinishing());
    }
}
