package com.nd.up91;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import com.nd.up91.c1774.R;
import com.nd.up91.view.home.HomeActivity;
import com.up91.android.domain.User;

import org.junit.Test;
import org.junit.runner.RunWith;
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

    /** Saves the home screen once the module types have loaded and the tiles are laid out again. */
    static void screenshot(Activity activity, String name) throws Exception {
        ViewGroup grid = (ViewGroup) activity.findViewById(R.id.area_home_content);
        // Laid out again, the papers tile stands in column 1 by its own spec.
        View exam = activity.findViewById(R.id.area_dashboard_exam);
        // Wait for the relayout to finish, or the shot may catch tiles still in their old places.
        // Wait gives up after 15 seconds.
        Wait.until(() -> GridLayout.spec(1, 1, GridLayout.FILL).equals(((GridLayout.LayoutParams) exam.getLayoutParams()).columnSpec)
                && !grid.isLayoutRequested());
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out. A zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist.
        File out = new File("target", "screenshot-" + name + ".png");
        FileOutputStream fos = new FileOutputStream(out);
        // PNG is lossless, so the quality argument has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        fos.close();
        System.out.println("screenshot " + out.getPath());
    }

    @Test
    public void guestStartReachesHome() throws Exception {
        List<String> reached = new ArrayList<String>();
        Activity home = Flows.launch(reached);
        // A guest goes straight from splash to home, with no login screen in between.
        assertEquals("[SplashActivity, HomeActivity]", reached.toString());
        assertTrue(User.isGuest());
        screenshot(home, "guest");
    }

    @Test
    public void savedCredentialsLogIn() throws Exception {
        // Saved credentials with auto-login on make the launch log in by itself. The test expects
        // alice/alice123 to be accepted.
        User.UserInfo.write(RuntimeEnvironment.getApplication(), "alice", "alice123", true);
        List<String> reached = new ArrayList<String>();
        Activity home = Flows.launch(reached);
        assertTrue(home instanceof HomeActivity);
        assertFalse(User.isGuest());
        assertEquals("alice", User.getUser().getUserName());
        // Logging in also leaves a usable current course.
        assertTrue(User.getUser().isCurCourseValid());
        screenshot(home, "alice");
    }
}
