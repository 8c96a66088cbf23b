package com.nd.up91;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.nd.up91.c1774.R;
import com.nd.up91.view.LoginActivity;
import com.up91.android.domain.answer.Answer;
import com.up91.android.domain.Course;
import com.up91.android.domain.quiz.Quiz;
import com.up91.android.domain.User;
import com.up91.stub.ServerRule;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The ways a person moves through the app, shared by the screen tests.
 */
public final class Flows {

    private Flows() {
    }

    /** Starts the activity an intent names, as the system would. */
    public static Activity start(Intent intent) throws Exception {
        // The intent must name its component. The activity class is resolved from that name.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Starts the app from its launcher intent and follows it to the screen it rests on. */
    public static Activity launch(List<String> reached) throws Exception {
        ServerRule.ensure();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity current = null;
        // Keep following started activities until one starts nothing. The last one reached is the
        // screen the app rests on.
        while (intent != null) {
            current = start(intent);
            reached.add(current.getClass().getSimpleName());
            System.out.println("reached " + current.getClass().getName());
            final Activity shown = current;
            // Only the splash is waited on: for any other activity the condition is true at once.
            // The wait ends when the splash finishes or starts another activity.
            Wait.until(() -> shown.isFinishing() || shadowOf(app).peekNextStartedActivity() != null
                    || !(shown instanceof com.nd.up91.view.SplashActivity));
            // This call consumes the recorded start. Null ends the loop.
            intent = shadowOf(app).getNextStartedActivity();
        }
        return current;
    }

    /** The view with this id in the latest dialog still showing that holds one, or null. */
    public static View inDialog(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Search newest first. Dismissed dialogs stay in the list, so isShowing is checked.
        for (int i = shown.size() - 1; i >= 0; i--) {
            View v = shown.get(i).isShowing() ? shown.get(i).findViewById(id) : null;
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** Taps a view until the login prompt shows, logs in from it and hands the result back. */
    public static void loginThroughPrompt(Activity host, View target, String name, String password) throws Exception {
        Wait.until(() -> {
            // Tap only while no prompt is up, so repeated rounds never open a second prompt. Early
            // taps may be ignored until the screen is ready.
            if (inDialog(R.id.btn_dlg_login) == null) {
                target.performClick();
            }
            return inDialog(R.id.btn_dlg_login) != null;
        });
        inDialog(R.id.btn_dlg_login).performClick();
        // The login screen was started for a result. Feeding that result back below runs the
        // host's result handling, with no data.
        ShadowActivity.IntentForResult forLogin = shadowOf(host).getNextStartedActivityForResult();
        assertNotNull(forLogin);
        // The same start stays in the plain list too; take it out so that only later starts remain.
        assertSame(forLogin.intent, shadowOf(host).getNextStartedActivity());
        LoginActivity login = (LoginActivity) start(forLogin.intent);
        fillLogin(login, name, password);
        Wait.until(login::isFinishing);
        // The login activity's own result code is handed on, so the host sees a real success or
        // failure.
        shadowOf(host).receiveResult(forLogin.intent, shadowOf(login).getResultCode(), null);
    }

    /** A newly registered user, logged in and joined to this course. */
    public static void newLearner(String name) throws Exception {
        ServerRule.ensure();
        // Every learner made here shares the password pw123456.
        User.register(name, "pw123456", name);
        User.login(name, "pw123456");
        Course.activate(Course.getCurrID());
    }

    /** Answers a question through the domain classes, checking the given option of each sub-question. */
    public static void answer(int quizId, int... options) throws Exception {
        Quiz quiz = Quiz.loadQuiz(quizId);
        Answer answer = Answer.newInstance(quiz);
        // options[i] is checked in sub-answer i. Sub-answers beyond the options given stay
        // unanswered.
        for (int i = 0; i < options.length; i++) {
            answer.getSubAnswers().get(i).check(options[i], true);
        }
        answer.genActualAnswer();
        answer.submit(1500);
    }

    /** The option boxes the quiz screen shows, in order over all sub-questions. */
    public static List<CheckBox> options(Activity quiz) {
        ViewGroup content = (ViewGroup) quiz.findViewById(R.id.area_quiz_content);
        List<CheckBox> out = new ArrayList<CheckBox>();
        // Only direct children are searched, so check boxes nested deeper are missed.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof CheckBox) {
                out.add((CheckBox) content.getChildAt(i));
            }
        }
        return out;
    }

    /** Whether some text view under the root shows exactly this text. */
    public static boolean shows(View root, String text) {
        // Matches only the whole text, searching depth-first through every descendant.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Does not wait. The caller waits for whatever the click starts.
     */
    public static void fillLogin(LoginActivity login, String name, String password) {
        ((EditText) login.findViewById(R.id.et_login_username)).setText(name);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }
}
