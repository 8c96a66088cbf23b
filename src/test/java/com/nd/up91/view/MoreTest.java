/*
 * Robolectric tests of the More screen and the screens it leads to: favourites, the recommended
 * page, version updates, feedback, the community link and log-out. Most tests first register a
 * fresh learner through Flows, then build the activity and drive it by clicking views, reading
 * toasts, shown dialogs and started intents. Update tests read alert dialogs by title through
 * alerts and waitForAlert. One test changes the stub.versionCode system property, and the @After
 * hook clears it for the next test.
 */
package com.nd.up91.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.up91.Flows;
import com.nd.up91.Wait;
import com.nd.up91.c1774.R;
import com.nd.up91.common.update.AppUpdateService;
import com.nd.up91.common.update.BundleConst;
import com.nd.up91.view.home.HomeActivity;
import com.nd.up91.view.quiz.QuizActivity;
import com.nd.up91.view.quiz.QuizEntry;
import com.up91.android.domain.Favor;
import com.up91.android.domain.FavorStatistics;
import com.up91.android.domain.User;
import com.up91.android.domain.answer.Answer;
import com.up91.android.domain.config.Config;
import com.up91.stub.ServerRule;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {

    @After
    public void serverVersionBack() {
        // Clears the version the stub server reports, so a test that sets it does not change the
        // update check of any later test.
        System.clearProperty("stub.versionCode");
        Wait.settle();
    }

    /** The alert dialogs shown with this title, oldest first. */
    private static List<AlertDialog> alerts(String title) {
        // Shown dialogs are scanned in the order Robolectric records them, so index 0 of the
        // result is the oldest match.
        List<AlertDialog> out = new ArrayList<AlertDialog>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only AlertDialog has a title shadow to read; any other dialog gets a null title and
            // is skipped.
            CharSequence t = d instanceof AlertDialog ? shadowOf((AlertDialog) d).getTitle() : null;
            if (t != null && title.equals(t.toString())) {
                out.add((AlertDialog) d);
            }
        }
        return out;
    }

    private static AlertDialog waitForAlert(String title) {
        Wait.until(() -> !alerts(title).isEmpty());
        // Takes the first match, so a second alert with the same title does not change what is
        // returned.
        return alerts(title).get(0);
    }

    /** The More screen of a newly registered learner. */
    private static Activity moreAs(String learner) throws Exception {
        Flows.newLearner(learner);
        // setup() runs the activity through create, start and resume, so the screen is built and
        // showing before the caller clicks anything.
        return Robolectric.buildActivity(MoreActivity.class).setup().get();
    }

    @Test
    public void favouritesListedAndOpenTheirQuizOrSayTheFolderIsEmpty() throws Exception {
        // Nothing is marked as a favourite yet, so the first screen must show the empty tip
        // instead of a list.
        Flows.newLearner("collector");
        Activity empty = Robolectric.buildActivity(FavorActivity.class).setup().get();
        TextView tip = (TextView) empty.findViewById(R.id.loader_tv_empty);
        Wait.until(() -> "您的收藏夹空空的哦，赶紧去收藏题目吧~".equals(tip.getText().toString()) && tip.isShown());

        // Marking question 1006 gives the second FavorActivity exactly one row, which the later
        // "1/1" index relies on.
        Favor.setFavor(1006, true);
        Activity favor = Robolectric.buildActivity(FavorActivity.class).setup().get();
        ListView list = (ListView) favor.findViewById(R.id.lv_favor);
        Wait.until(() -> list.getAdapter().getCount() == 1);
        // A null view is passed because only the position matters for the item click listener.
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(favor).getNextStartedActivity();
        assertEquals(QuizEntry.Favor, intent.getSerializableExtra("quiz_entry"));
        // The captured intent is started by hand, because Robolectric records started activities
        // but does not launch them.
        QuizActivity quiz = (QuizActivity) Flows.start(intent);
        Wait.until(() -> "1/1".equals(((TextView) quiz.findViewById(R.id.tv_quiz_index)).getText().toString()));
        assertEquals("已收藏", ((TextView) quiz.findViewById(R.id.btn_quiz_favor)).getText().toString());
        // Answered from the favourites, the question is judged and its answer shown.
        ViewGroup content = (ViewGroup) quiz.findViewById(R.id.area_quiz_content);
        // Option 0 is treated as the right one: the shown answer must read as "对" and the stored
        // latest judgement must be true.
        Flows.options(quiz).get(0).setChecked(true);
        Wait.until(() -> Flows.shows(content, "正确答案：对"));
        assertTrue(Answer.getAnswers(Arrays.asList(1006)).get(0).getLastestJudge());
        // Continue names the favourites' catalog.
        String title = ((FavorStatistics) list.getAdapter().getItem(0)).getTitle();
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(((TextView) home.findViewById(R.id.tv_dashboard_recentrec)).getText().toString().contains(title));
    }

    @Test
    public void recommendedPageLoads() throws Exception {
        Flows.newLearner("recommended");
        Activity web = Robolectric.buildActivity(RecommendActivity.class).setup().get();
        // The WebView shadow records the last URL handed to it, which must be the configured
        // recommendation address.
        assertEquals(Config.RECOMMEND_URI, shadowOf((WebView) web.findViewById(R.id.wv_content)).getLastLoadedUrl());
    }

    @Test
    public void updateOnDemandOffersTheNewerVersionOrSaysThereIsNone() throws Exception {
        Activity more = moreAs("updater");
        // A manual check first shows the "checking" toast at once and then, with the default stub
        // version, the new-version alert.
        more.findViewById(R.id.btn_more_update).performClick();
        assertEquals("正在检查版本更新，请稍后", ShadowToast.getTextOfLatestToast());
        waitForAlert("发现新版本");

        // With the stub server reporting version 10, the second check ends on the "检查更新" alert
        // instead of the new-version one.
        System.setProperty("stub.versionCode", "10");
        more.findViewById(R.id.btn_more_update).performClick();
        waitForAlert("检查更新");
    }

    @Test
    public void automaticCheckRunsAtMostOnceADay() throws Exception {
        Flows.newLearner("daily");
        // Building HomeActivity triggers the automatic check; the first build must produce the
        // new-version alert.
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitForAlert("发现新版本");
        Robolectric.buildActivity(HomeActivity.class).setup();
        // The sleep and the always-true wait give the second home screen time for any check it
        // might start, so the count below is not read too early.
        Thread.sleep(500);
        Wait.until(() -> true);
        // Exactly one new-version alert after two home screens means the second screen did not
        // offer the update again.
        assertEquals(1, alerts("发现新版本").size());
    }

    @Test
    public void updateDownloadsTheApkAndAsksToInstallIt() throws Exception {
        Activity more = moreAs("installer");
        more.findViewById(R.id.btn_more_update).performClick();
        // The neutral button is the one that starts the download service in this dialog.
        waitForAlert("发现新版本").getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Application app = RuntimeEnvironment.getApplication();
        Wait.until(() -> shadowOf(app).peekNextStartedService() != null);
        Intent service = shadowOf(app).getNextStartedService();
        // The started service is only recorded, so the test checks its class and then runs it
        // itself below.
        assertEquals(AppUpdateService.class.getName(), service.getComponent().getClassName());

        // The device has its storage card in.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // startCommand(0, 1) passes no flags and start id 1 to the service, which uses the intent
        // captured above.
        Robolectric.buildService(AppUpdateService.class, service).create().startCommand(0, 1);
        Wait.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Comparing file lengths shows the whole stub APK was written to the path the install
        // intent points at.
        assertEquals(new File("stubs/static/app.apk").length(), new File(install.getData().getPath()).length());
    }

    @Test
    public void aFailedUpdateDownloadStopsTheService() throws Exception {
        // This test never registers a learner, so it makes sure the stub server is running before
        // the service tries to download.
        ServerRule.ensure();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A file the server does not have, and an address that is not http.
        for (String apk : new String[] {"http://127.0.0.1:18080/static/none.apk", "ftp://127.0.0.1/app.apk"}) {
            Intent start = new Intent(RuntimeEnvironment.getApplication(), AppUpdateService.class).putExtra(BundleConst.APK_PATH, apk);
            // A new service is built for each address, so a stop from the first case cannot
            // satisfy the wait of the second.
            AppUpdateService service = Robolectric.buildService(AppUpdateService.class, start).create().startCommand(0, 1).get();
            Wait.until(() -> shadowOf(service).isStoppedBySelf());
        }
    }

    @Test
    public void feedbackRefusedWhenEmptyThenAccepted() throws Exception {
        Activity more = moreAs("critic");
        // Submitting with empty fields must show the "enter feedback" toast and send nothing.
        more.findViewById(R.id.btn_feedback_submit).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((EditText) more.findViewById(R.id.et_feedback_content)).setText("希望增加夜间模式");
        ((EditText) more.findViewById(R.id.et_feedback_contact)).setText("critic@example.com");
        more.findViewById(R.id.btn_feedback_submit).performClick();
        // The thank-you toast arrives after the submit has been processed, so it is awaited
        // instead of read at once.
        Wait.until(() -> "反馈已提交，谢谢".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void communityUrlCarriesAKeycodeTheServerAccepts() throws Exception {
        Activity more = moreAs("member");
        more.findViewById(R.id.btn_more_community).performClick();
        // The community button starts an activity whose "url" extra holds the address under test.
        String url = shadowOf(more).getNextStartedActivity().getStringExtra("url");
        assertNotNull(Uri.parse(url).getQueryParameter("keycode"));
        // The page is fetched with plain java.net, outside Robolectric, so the keycode is checked
        // by the stub server itself; the page must contain "欢迎".
        try (InputStream in = new URL(url).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains("欢迎"));
        }
    }

    @Test
    public void logOutReturnsToTheGuestWhomPracticeAsksToLogIn() throws Exception {
        Flows.newLearner("leaver");
        // Stores the learner's name and password as a remembered login, so the test can check that
        // log-out marks that record as logged out.
        User.UserInfo.write(RuntimeEnvironment.getApplication(), "leaver", "pw123456", true);
        Activity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        more.findViewById(R.id.btn_more_logout).performClick();
        assertTrue(User.isGuest());
        assertTrue(User.UserInfo.isLogout(more));
        Activity home = Flows.start(shadowOf(more).getNextStartedActivity());
        assertEquals(HomeActivity.class, home.getClass());
        View practice = home.findViewById(R.id.area_dashboard_spec);
        // The practice area is tapped again on every poll until the login dialog appears, since
        // the home screen may still be loading when first tapped.
        Wait.until(() -> {
            practice.performClick();
            return Flows.inDialog(R.id.btn_dlg_login) != null;
        });
        // A guest is only asked to log in; no practice screen may be started.
        assertNull(shadowOf(home).peekNextStartedActivity());
    }
}
