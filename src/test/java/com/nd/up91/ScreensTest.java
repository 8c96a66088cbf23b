/*
 * Robolectric tests of the login screen as a guest meets it: empty and wrong credentials are
 * refused before a right one succeeds, a home tile brings up the login prompt, and registration
 * works. Tests call ServerRule.ensure, directly or through Flows.launch, before any login. They
 * drive the screen by view ids and use Wait.until to idle the main looper until the expected
 * toast, finish or start appears, failing after 15 seconds.
 */
package com.nd.up91;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.nd.up91.c1774.R;
import com.nd.up91.view.LoginActivity;
import com.nd.up91.view.catalog.RootCatalogActivity;
import com.up91.android.domain.User;
import com.up91.stub.ServerRule;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * Log in and register, as a guest meets them.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Runs after each test and waits until both background pools are idle, so no result from this
     * test posts into the next one.
     */
    @After
    public void settle() {
        Wait.settle();
    }

    @Test
    public void loginRefusesEmptyAndWrongThenReturnsOk() throws Exception {
        ServerRule.ensure();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Flows.fillLogin(login, "", "");
        // This toast is read straight after the click with no wait, while the wrong-password toast
        // below is awaited.
        assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());
        Flows.fillLogin(login, "alice", "wrong");
        Wait.until(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login leaves the screen open for another try.
        assertFalse(login.isFinishing());
        Flows.fillLogin(login, "alice", "alice123");
        Wait.until(login::isFinishing);
        // A good login finishes the screen with RESULT_OK, the code a host receives as its
        // activity result.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void guestGateOpensTheScreenAskedForAfterLogin() throws Exception {
        Activity home = Flows.launch(new ArrayList<String>());
        // Tapping the spec tile as a guest brings up the login prompt; loginThroughPrompt logs in
        // from it and delivers the login screen's result back to home.
        Flows.loginThroughPrompt(home, home.findViewById(R.id.area_dashboard_spec), "alice", "alice123");
        // Only after that result arrives does home start the screen the tile asked for, which must
        // be the root catalog.
        Wait.until(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(RootCatalogActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertFalse(User.isGuest());
    }

    @Test
    public void registerThenLoggedIn() throws Exception {
        ServerRule.ensure();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_username)).setText("newcomer");
        ((EditText) login.findViewById(R.id.et_login_password)).setText("pw123456");
        login.findViewById(R.id.btn_register).performClick();
        // Register without a nickname is refused with a toast; the same screen then takes the
        // nickname and a second register click.
        assertEquals("注册请填写昵称", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.et_login_nickname)).setText("新同学");
        login.findViewById(R.id.btn_register).performClick();
        Wait.until(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("新同学", User.getUser().getNickName());
        // Registering also turns auto login on in the saved user info, read here with the login
        // activity as context.
        assertTrue(User.UserInfo.isAutoLogin(login));
    }
}
