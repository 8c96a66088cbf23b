package com.nd.up91;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.nd.up91.c1774.R;
import com.nd.up91.view.home.HomeActivity;
import com.up91.android.domain.User;
import com.up91.stub.ServerRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app from its launcher intent against the server stand-in, prints each activity it
 * reaches and saves a screenshot of the screen it rests on (target/screenshot-*.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

    static Activity launch(List<String> reached) throws Exception {
        ServerRule.ensure();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity current = null;
        while (intent != null) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            current = Robolectric.buildActivity(cls, intent).setup().get();
            reached.add(cls.getSimpleName());
            System.out.println("reached " + cls.getName());
            final Activity shown = current;
            Wait.until(() -> shown.isFinishing() || shadowOf(app).peekNextStartedActivity() != null
                    || !(shown instanceof com.nd.up91.view.SplashActivity));
            intent = shadowOf(app).getNextStartedActivity();
        }
        return current;
    }

    static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target", "screenshot-" + name + ".png");
        FileOutputStream fos = new FileOutputStream(out);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        fos.close();
        System.out.println("screenshot " + out.getPath());
    }

    @Test
    public void guestStartReachesHome() throws Exception {
        List<String> reached = new ArrayList<String>();
        Activity home = launch(reached);
        assertEquals("[SplashActivity, HomeActivity]", reached.toString());
        assertTrue(User.isGuest());
        Wait.until(() -> home.findViewById(R.id.area_dashboard_exam).getParent() != null);
        screenshot(home, "guest");
    }

    @Test
    public void savedCredentialsLogIn() throws Exception {
        User.UserInfo.write(RuntimeEnvironment.getApplication(), "alice", "alice123", true);
        List<String> reached = new ArrayList<String>();
        Activity home = launch(reached);
        assertTrue(home instanceof HomeActivity);
        assertFalse(User.isGuest());
        assertEquals("alice", User.getUser().getUserName());
        assertTrue(User.getUser().isCurCourseValid());
        screenshot(home, "alice");
    }
}
