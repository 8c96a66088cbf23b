package com.nd.up91;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.nd.up91.c1774.R;
import com.nd.up91.view.LoginActivity;
import com.up91.stub.ServerRule;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The ways a person moves through the app, shared by the screen tests.
 */
public final class Flows {

    private Flows() {
    }

    /** Starts the activity an intent names, as the system would. */
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Starts the app from its launcher intent and follows it to the screen it rests on. */
    public static Activity launch(List<String> reached) throws Exception {
        ServerRule.ensure();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity current = null;
        while (intent != null) {
            current = start(intent);
            reached.add(current.getClass().getSimpleName());
            System.out.println("reached " + current.getClass().getName());
            final Activity shown = current;
            Wait.until(() -> shown.isFinishing() || shadowOf(app).peekNextStartedActivity() != null
                    || !(shown instanceof com.nd.up91.view.SplashActivity));
            intent = shadowOf(app).getNextStartedActivity();
        }
        return current;
    }

    public static View inDialog(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : d.findViewById(id);
    }

    /** Taps a view until the login prompt shows, logs in from it and hands the result back. */
    public static void loginThroughPrompt(Activity host, View target, String name, String password) throws Exception {
        Wait.until(() -> {
            if (inDialog(R.id.btn_dlg_login) == null) {
                target.performClick();
            }
            return inDialog(R.id.btn_dlg_login) != null;
        });
        inDialog(R.id.btn_dlg_login).performClick();
        ShadowActivity.IntentForResult forLogin = shadowOf(host).getNextStartedActivityForResult();
        assertNotNull(forLogin);
        LoginActivity login = (LoginActivity) start(forLogin.intent);
        fillLogin(login, name, password);
        Wait.until(login::isFinishing);
        shadowOf(host).receiveResult(forLogin.intent, shadowOf(login).getResultCode(), null);
    }

    public static void fillLogin(LoginActivity login, String name, String password) {
        ((EditText) login.findViewById(R.id.et_login_username)).setText(name);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }
}
