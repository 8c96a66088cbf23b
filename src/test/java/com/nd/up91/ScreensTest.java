package com.nd.up91;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nd.up91.c1774.R;
import com.nd.up91.view.LoginActivity;
import com.nd.up91.view.catalog.NonRootCatalogActivity;
import com.nd.up91.view.catalog.RootCatalogActivity;
import com.nd.up91.view.quiz.AnswerManager;
import com.nd.up91.view.quiz.QuizActivity;
import com.up91.android.domain.User;
import com.up91.stub.ServerRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void login(LoginActivity login, String name, String password) {
        ((EditText) login.findViewById(R.id.et_login_username)).setText(name);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void guestLogsInThroughThePromptAndReachesPractice() throws Exception {
        Activity home = LaunchTest.launch(new ArrayList<String>());
        home.findViewById(R.id.area_dashboard_spec).performClick();
        Wait.until(() -> {
            if (findInDialogs(R.id.btn_dlg_login) == null) {
                home.findViewById(R.id.area_dashboard_spec).performClick();
            }
            return findInDialogs(R.id.btn_dlg_login) != null;
        });
        ShadowActivity.IntentForResult forLogin = null;
        for (int i = 0; i < 5 && forLogin == null; i++) {
            android.view.View b = findInDialogs(R.id.btn_dlg_login);
            if (b != null) {
                b.performClick();
            }
            forLogin = shadowOf(home).getNextStartedActivityForResult();
        }
        assertNotNull(forLogin);
        LoginActivity login = (LoginActivity) start(forLogin.intent);
        login(login, "", "");
        assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());
        login(login, "alice", "wrong");
        Wait.until(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!login.isFinishing());
        login(login, "alice", "alice123");
        Wait.until(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        shadowOf(home).receiveResult(forLogin.intent, Activity.RESULT_OK, null);
        Wait.until(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(RootCatalogActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(!User.isGuest());
    }

    @Test
    public void registerThenLoggedIn() throws Exception {
        ServerRule.ensure();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_username)).setText("newcomer");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("pw123456");
        login.findViewById(R.id.btn_register).performClick();
        assertEquals("注册请填写昵称", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.et_login_nickname)).setText("新同学");
        login.findViewById(R.id.btn_register).performClick();
        Wait.until(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("新同学", User.getUser().getNickName());
    }

    private static android.view.View findInDialogs(int id) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d == null ? null : d.findViewById(id);
    }

    @Test
    public void catalogsLeadToAQuizThatJudgesAnAnswer() throws Exception {
        ServerRule.ensure();
        User.login("bob", "bob123");
        RootCatalogActivity root = Robolectric.buildActivity(RootCatalogActivity.class).setup().get();
        ListView roots = (ListView) root.findViewById(android.R.id.list);
        Wait.until(() -> roots.getAdapter() != null && roots.getAdapter().getCount() == 3);
        shadowOf(roots).performItemClick(0);
        Intent next = shadowOf(root).getNextStartedActivity();
        NonRootCatalogActivity level = (NonRootCatalogActivity) start(next);
        Wait.until(() -> {
            ListView l = (ListView) level.findViewById(android.R.id.list);
            return l != null && l.getAdapter() != null && l.getAdapter().getCount() > 0;
        });
        ListView children = (ListView) level.findViewById(android.R.id.list);
        int leaf = -1;
        for (int i = 0; i < children.getAdapter().getCount(); i++) {
            if (!((com.up91.android.domain.Catalog) children.getAdapter().getItem(i)).hasChildren()) {
                leaf = i;
            }
        }
        shadowOf(children).performItemClick(leaf);
        ShadowActivity.IntentForResult toQuiz = shadowOf(level).getNextStartedActivityForResult();
        assertEquals(QuizActivity.class.getName(), toQuiz.intent.getComponent().getClassName());
        QuizActivity quiz = (QuizActivity) start(toQuiz.intent);
        LinearLayout content = (LinearLayout) quiz.findViewById(R.id.area_quiz_content);
        Wait.until(() -> content.getChildCount() > 0);
        CheckBox option = null;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof CheckBox && option == null) {
                option = (CheckBox) content.getChildAt(i);
            }
        }
        option.performClick();
        quiz.findViewById(R.id.btn_quiz_submit).performClick();
        Wait.until(() -> AnswerManager.Instance.hasEverSuccInSubmit);
        assertEquals(1, AnswerManager.Instance.getAnsweredCount());
    }
}
