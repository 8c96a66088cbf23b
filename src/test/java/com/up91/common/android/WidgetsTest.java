/*
 * Robolectric tests of the library's widgets and base screen, and of app screens built on them.
 * Each test builds an activity, drives a view by taps, touches, draws or reflection, and uses
 * Wait.until for work that finishes later. @After calls Wait.settle. HookedActivity records the
 * order of BaseActivity's creation hooks, and IMG gives the image URLs for the lightbox test.
 */
package com.up91.common.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.up91.Wait;
import com.nd.up91.c1774.R;
import com.nd.up91.view.paper.PracticePrepareActivity;
import com.nd.up91.view.quiz.QuizStatisticsTestActivity;
import com.up91.android.domain.PaperInfos;
import com.up91.common.android.dialog.SimpleDialogFragment;
import com.up91.common.android.helper.HtmlTextHelper;
import com.up91.common.android.html.ClickableImageSpan;
import com.up91.common.android.widget.DropShadowFrameLayout;
import com.up91.common.android.widget.TabSwitcher;
import com.up91.common.android.widget.UIApp;
import com.up91.stub.ServerRule;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The library's views and screens base, as an app built on them uses them.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    @After
    public void settle() {
        Wait.settle();
    }

    /**
     * Images for the lightbox test are fetched from here, after ServerRule.ensure has run.
     */
    private static final String IMG = "http://127.0.0.1:18080/static/img/";

    /** A screen on the library's BaseActivity that notes its hooks in the order they run. */
    public static class HookedActivity extends BaseActivity {
        /**
         * Each hook appends its name, so the list gives the order BaseActivity calls them during
         * setup().
         */
        final List<String> mHooks = new ArrayList<String>();

        @Override
        protected void onBeforeCreate(Bundle savedInstanceState) {
            mHooks.add("before");
        }

        @Override
        protected void onBaseCreate(Bundle savedState) {
            mHooks.add("base");
        }

        @Override
        protected void initViews() {
            mHooks.add("views");
        }

        @Override
        protected void setFieldValues() {
            mHooks.add("fields");
        }

        @Override
        protected void onAfterCreate(Bundle savedInstanceStat) {
            mHooks.add("after");
        }
    }

    /**
     * UIApp is the application here, so UIApp.getInstance() can finish the screens it tracks,
     * including this one.
     */
    @Test
    @Config(application = UIApp.class)
    public void baseActivityRunsItsHooksInOrderAndTheAppFinishesIt() {
        HookedActivity a = Robolectric.buildActivity(HookedActivity.class).setup().get();
        assertEquals("[before, base, views, fields, after]", a.mHooks.toString());
        ((App) UIApp.getInstance()).finishActivities();
        assertTrue(a.isFinishing());
    }

    @Test
    public void tabSwitcherBuildsItsItemsAndReportsTheTabTapped() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // The catalog_scope layout inflates as a TabSwitcher; once it is content it has two
        // children, the second being the row of five tabs.
        TabSwitcher switcher = (TabSwitcher) a.getLayoutInflater().inflate(R.layout.catalog_scope, null);
        List<Integer> taps = new ArrayList<Integer>();
        switcher.setOnItemClickListener((v, position) -> taps.add(position));
        a.setContentView(switcher);
        Wait.until(() -> switcher.getChildCount() == 2);
        ViewGroup tabs = (ViewGroup) switcher.getChildAt(1);
        assertEquals(5, tabs.getChildCount());
        assertEquals("全部", ((TextView) tabs.getChildAt(0)).getText().toString());
        tabs.getChildAt(0).performClick();
        tabs.getChildAt(3).performClick();
        // Only the tap on tab 3 reaches the listener, and the tapped tab then stops being
        // clickable.
        assertEquals("[3]", taps.toString());
        assertFalse(tabs.getChildAt(3).isClickable());
        // Resized, it holds one indicator and one row of tabs still.
        switcher.layout(0, 0, switcher.getWidth() / 2, switcher.getHeight());
        Wait.until(() -> true);
        // After a layout at half the width, there are still two children.
        assertEquals(2, switcher.getChildCount());

        // Inflation finishes with onFinishInflate, which refuses a switcher without items.
        TabSwitcher empty = new TabSwitcher(a, Robolectric.buildAttributeSet().build());
        try {
            // onFinishInflate is protected on View, so it is reached by reflection; the switcher's
            // error arrives wrapped in InvocationTargetException, and fail() covers the case where
            // nothing is thrown.
            Method finish = View.class.getDeclaredMethod("onFinishInflate");
            finish.setAccessible(true);
            finish.invoke(empty);
            fail();
        } catch (InvocationTargetException e) {
            assertEquals("TabSwitcher should at least has one item!", e.getCause().getMessage());
        }
    }

    @Test
    public void dropShadowDrawsOnTheEdgesItsAttributesEnable() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // The right and bottom shadows are enabled, each with its own image.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.shadowRight, "true").addAttribute(R.attr.shadowRightImage, "@drawable/ic_launcher")
                .addAttribute(R.attr.shadowBottom, "true").addAttribute(R.attr.shadowBottomImage, "@drawable/ic_launcher")
                .build();
        DropShadowFrameLayout layout = new DropShadowFrameLayout(a, attrs);
        layout.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 200, 100);
        List<Rect> drawn = new ArrayList<Rect>();
        // The canvas only records the target rectangle of each bitmap draw, so the test sees where
        // shadows land.
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                drawn.add(new Rect(dst));
            }
        };
        layout.draw(canvas);
        // The right shadow comes first, reaching x 200 and y 100; the bottom shadow comes second,
        // starting at x 0 and reaching y 100.
        assertEquals(2, drawn.size());
        assertEquals(200, drawn.get(0).right);
        assertEquals(100, drawn.get(0).bottom);
        assertEquals(0, drawn.get(1).left);
        assertEquals(100, drawn.get(1).bottom);
        // Cleared, the view draws without its shadows.
        layout.clearShadow();
        drawn.clear();
        layout.draw(canvas);
        assertEquals(0, drawn.size());
    }

    @Test
    public void aWideImageOpensTheLightboxAndANarrowOneDoesNot() throws Exception {
        ServerRule.ensure();
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity a = controller.get();
        TextView tv = new TextView(a);
        a.setContentView(tv);
        // The HTML holds two images, and each becomes a clickable image span.
        Spannable text = (Spannable) HtmlTextHelper.setHtmlTextAndImageLightBox(tv,
                "窄<img src=\"" + IMG + "q1001a.png\"/>宽<img src=\"" + IMG + "q1010b.png\"/>", a);
        ClickableImageSpan[] spans = text.getSpans(0, text.length(), ClickableImageSpan.class);
        assertEquals(2, spans.length);
        android.text.style.ImageSpan[] images = text.getSpans(0, text.length(), android.text.style.ImageSpan.class);
        // The images load later, so clicks wait until both drawables have a width.
        Wait.until(() -> images[0].getDrawable().getIntrinsicWidth() > 0 && images[1].getDrawable().getIntrinsicWidth() > 0);
        // The first image is narrow and opens no lightbox; the second is wide and adds the
        // fragment with that tag.
        spans[0].onClick(tv);
        Wait.until(() -> true);
        assertNull(a.getSupportFragmentManager().findFragmentByTag("ImgLightBoxFragment"));
        spans[1].onClick(tv);
        Wait.until(() -> a.getSupportFragmentManager().findFragmentByTag("ImgLightBoxFragment") != null);
        // Turned, the screen is made anew and the lightbox loads its image again.
        FragmentActivity turned = controller.recreate().get();
        Wait.until(() -> {
            Fragment box = turned.getSupportFragmentManager().findFragmentByTag("ImgLightBoxFragment");
            return box != null && box.getView() != null
                    && ((ImageView) box.getView().findViewById(R.id.iv_image_span_lightbox)).getDrawable() != null;
        });
    }

    @Test
    public void guideShowsItsImagesAndASwipeOnTheLastClosesIt() throws Exception {
        com.nd.up91.Flows.newLearner("guided");
        PaperInfos infos = PaperInfos.load(0, 0, 0, 0, 10);
        // The screen gets the first paper item and its matching user status as extras.
        android.content.Intent intent = new android.content.Intent().putExtra("item", infos.getItems().get(0))
                .putExtra("status", infos.getUserStatus().get(0));
        FragmentActivity a = Robolectric.buildActivity(PracticePrepareActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) a.findViewById(R.id.guide_pager);
        // The guide has a single page, so it is also the last one.
        assertEquals(1, pager.getAdapter().getCount());
        Wait.until(() -> a.findViewById(R.id.iv_guide_element) != null);
        View image = a.findViewById(R.id.iv_guide_element);
        long t = SystemClock.uptimeMillis();
        // A drag from x 300 to x 100 over 100 ms is a leftward swipe on the last page, which
        // removes the guide's fragment.
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 200, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 200, 0));
        Wait.until(() -> a.getSupportFragmentManager().findFragmentByTag("PaperPracticePrepare") == null);
    }

    @Test
    public void simpleDialogTellsShowThenDismissListenersInOrder() {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SimpleDialogFragment f = new SimpleDialogFragment();
        List<String> calls = new ArrayList<String>();
        // Both show listeners run in the order they were registered, and the dismiss listener runs
        // only after dismiss().
        f.registerOnShowListener(d -> calls.add("show1"));
        f.registerOnShowListener(d -> calls.add("show2"));
        f.registerOnDismissListener(d -> calls.add("dismiss"));
        f.show(a.getSupportFragmentManager(), "simple");
        Wait.until(() -> calls.size() == 2);
        f.dismiss();
        Wait.until(() -> calls.size() == 3);
        assertEquals("[show1, show2, dismiss]", calls.toString());
    }

    @Test
    public void statisticsTestScreenShowsItsDialog() {
        FragmentActivity a = Robolectric.buildActivity(QuizStatisticsTestActivity.class).setup().get();
        // The screen opens its dialog on its own, with content and a first button.
        Wait.until(() -> com.nd.up91.Flows.inDialog(R.id.tv_dlg_content) != null);
        assertNotNull(com.nd.up91.Flows.inDialog(R.id.btn_dlg_1));
    }
}
