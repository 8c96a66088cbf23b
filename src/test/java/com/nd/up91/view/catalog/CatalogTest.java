/*
 * Robolectric tests of the catalog screens: the root list with its bank chooser, the paged
 * non-root catalog that steps into levels and starts quizzes at leaves, the scope tabs that filter
 * rows, and a guest's login prompt. Each test builds a NonRootCatalogActivity through
 * openLanguageCatalog, which stores it and its ViewPager in the mActivity and mPager fields used
 * by page, waitFor, tap and quizCatalogStarted. Those helpers read page lists by catalog name and
 * check which quiz catalog id a tap starts.
 */
package com.nd.up91.view.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.up91.Flows;
import com.nd.up91.Wait;
import com.nd.up91.c1774.R;
import com.nd.up91.view.quiz.QuizActivity;
import com.up91.android.domain.Catalog;
import com.up91.android.domain.ModuleType;
import com.up91.android.domain.User;
import com.up91.stub.ServerRule;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

    @After
    public void settle() {
        Wait.settle();
    }

    /**
     * Replaced on every openLanguageCatalog call, so helpers always act on the latest screen and
     * pager.
     */
    private NonRootCatalogActivity mActivity;
    private ViewPager mPager;

    private static List<String> names(ListView list) {
        // A list without an adapter yields an empty list of names, which waitFor treats the same
        // as a page with no rows.
        List<String> out = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            out.add(((Catalog) adapter.getItem(i)).getName());
        }
        return out;
    }

    private ListView page(int i) {
        // instantiateItem is the call the pager itself makes for a position; its ListFragment's
        // list is read here.
        return ((ListFragment) mPager.getAdapter().instantiateItem(mPager, i)).getListView();
    }

    private void waitFor(int page, String... expected) {
        // The count check comes first so page(page) is only asked for a page that exists; with no
        // expected names, waitFor(0) waits for an empty first page.
        Wait.until(() -> mPager.getAdapter().getCount() > page && names(page(page)).equals(java.util.Arrays.asList(expected)));
    }

    private void tap(int page, int position) {
        page(page).performItemClick(null, position, 0);
        // The always-true wait lets work started by the tap run before the caller checks its
        // result.
        Wait.until(() -> true);
    }

    /** Opens the first root catalog of the first practice bank, as tapping it on the root list does. */
    private void openLanguageCatalog() {
        openLanguageCatalog(Catalog.CatalogScope.ALL);
        waitFor(0, "阅读理解", "逻辑填空");
    }

    private void openLanguageCatalog(Catalog.CatalogScope scope) {
        // The scope is a static field, so it must be set before the activity is built, and it
        // stays set for the next screen.
        Catalog.sCurrScope = scope;
        ModuleType.setCurBankType(ModuleType.loadPracitice().get(0));
        // Catalog.list(0).get(0) is the first root catalog of the current bank; the two-argument
        // form sets that bank to the first practice bank just before.
        Intent intent = new Intent().putExtra("catalog", Catalog.list(0).get(0));
        mActivity = Robolectric.buildActivity(NonRootCatalogActivity.class, intent).setup().get();
        mPager = (ViewPager) mActivity.findViewById(R.id.area_non_root_catalog);
    }

    private int quizCatalogStarted() {
        // A leaf starts QuizActivity for a result, so it is found among the started-for-result
        // intents.
        ShadowActivity.IntentForResult started = shadowOf(mActivity).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(QuizActivity.class.getName(), started.intent.getComponent().getClassName());
        // A missing catalog_id extra would read as 0, which no assertion here expects.
        return started.intent.getIntExtra("catalog_id", 0);
    }

    @Test
    public void rootListFollowsTheLoadedBankThenTheChosenOne() throws Exception {
        Flows.newLearner("rooter");
        FragmentActivity root = Robolectric.buildActivity(RootCatalogActivity.class).setup().get();
        ListView list = ((ListFragment) root.getSupportFragmentManager().findFragmentById(R.id.area_root_catalog)).getListView();
        // The first bank's root list has three catalogs, and the header must show its bank name.
        Wait.until(() -> names(list).equals(java.util.Arrays.asList("言语理解", "数量关系", "常识判断")));
        assertTrue(Flows.shows(root.getWindow().getDecorView(), "专项题库A"));
        // 常识判断 has no children, so it can't be opened and is drawn in the disabled grey.
        assertTrue(!list.getAdapter().isEnabled(2));
        Wait.until(() -> list.getChildCount() == 3);
        // 0xFF212121 is the colour of an openable row and 0xFF9E9E9E the grey of the childless
        // one.
        assertEquals(0xFF212121, ((TextView) list.getChildAt(0)).getCurrentTextColor());
        assertEquals(0xFF9E9E9E, ((TextView) list.getChildAt(2)).getCurrentTextColor());

        root.findViewById(R.id.tv_header_right).performClick();
        // The bank chooser may be either a dialog list or a fragment view, so either is accepted
        // before the fragment's view is read.
        Wait.until(() -> Flows.inDialog(android.R.id.list) != null || root.getSupportFragmentManager()
                .findFragmentByTag("TAG_BANK_TYPE_FRAGMENT").getView() != null);
        ListView banks = (ListView) ((ViewGroup) root.getSupportFragmentManager().findFragmentByTag("TAG_BANK_TYPE_FRAGMENT").getView()).getChildAt(0);
        // Position 1 picks the second bank, whose root list holds a single catalog.
        banks.performItemClick(null, 1, 1);
        Wait.until(() -> names(list).equals(java.util.Arrays.asList("资料分析")));
        assertTrue(Flows.shows(root.getWindow().getDecorView(), "专项题库B"));
    }

    @Test
    public void levelsStepInAndOutAndThePagerKeepsItsPagesAfterALeaf() throws Exception {
        Flows.newLearner("stepper");
        openLanguageCatalog();
        // Tapping the first row (a catalog with children) opens level 2 as a second page and moves
        // the pager there.
        tap(0, 0);
        // Level 2 starts with the catalog itself, then its children.
        waitFor(1, "阅读理解", "主旨题", "细节题");
        assertEquals(1, mPager.getCurrentItem());
        assertTrue(Flows.shows(mActivity.getWindow().getDecorView(), "阅读理解"));

        mPager.setCurrentItem(0);
        assertTrue(Flows.shows(mActivity.getWindow().getDecorView(), "言语理解"));
        // Row 1 of level 1 is a leaf: it starts the quiz with catalog id 120 and adds no page, so
        // the count stays 1.
        tap(0, 1);
        assertEquals(120, quizCatalogStarted());
        assertEquals(1, mPager.getAdapter().getCount());

        tap(0, 0);
        waitFor(1, "阅读理解", "主旨题", "细节题");
        assertEquals(2, mPager.getAdapter().getCount());
        // Row 0 of level 2 is the catalog itself, so tapping it starts its quiz with id 110.
        tap(1, 0);
        assertEquals(110, quizCatalogStarted());

        // Coming back from the quiz reloads the counts of every page.
        Flows.answer(1001, 1);
        // Handing a result to the activity stands in for returning from the quiz; row 1 of level 2
        // must then show one done question.
        shadowOf(mActivity).receiveResult(new Intent(mActivity, QuizActivity.class), 0, null);
        Wait.until(() -> ((Catalog) page(1).getAdapter().getItem(1)).getDoneCount() == 1);

        // Opened at level 2, as continuing the last practice does, a leaf keeps its page.
        Intent level2 = new Intent().putExtra("catalog", (Catalog) page(0).getAdapter().getItem(0)).putExtra("catalog_level", 2);
        mActivity = Robolectric.buildActivity(NonRootCatalogActivity.class, level2).setup().get();
        mPager = (ViewPager) mActivity.findViewById(R.id.area_non_root_catalog);
        waitFor(0, "阅读理解", "主旨题", "细节题");
        ListFragment shown = (ListFragment) mPager.getAdapter().instantiateItem(mPager, 0);
        View before = shown.getView();
        // Row 1 here is a leaf child, starting id 111 while the page's view stays the same object.
        tap(0, 1);
        assertEquals(111, quizCatalogStarted());
        // The page is not dropped and made again.
        assertSame(before, shown.getView());
    }

    @Test
    public void scopesFilterTheRowsAndSayWhenNothingIsLeft() throws Exception {
        Flows.newLearner("scoper");
        openLanguageCatalog();
        ViewGroup tabs = scopeTabs();
        // A new learner has answered nothing, so the right-answers scope leaves no rows and shows
        // its toast.
        tabs.getChildAt(Catalog.CatalogScope.RIGHT.ordinal()).performClick();
        waitFor(0);
        assertEquals("该范围内没有做对的题目", ShadowToast.getTextOfLatestToast());
        tabs.getChildAt(Catalog.CatalogScope.WRONG.ordinal()).performClick();
        waitFor(0);
        assertEquals("该范围内没有做错的题目", ShadowToast.getTextOfLatestToast());

        // 主旨题 1001 right, the rest of 言语理解 wrong.
        Flows.answer(1001, 1);
        // Answering these with option 1 leaves them wrong, unlike 1001, which the comment above
        // marks right.
        for (int id : new int[] {1002, 1010, 1003, 1004, 1005, 1006}) {
            Flows.answer(id, 1);
        }
        // A fresh screen is built so the rows reflect the new answers; the old tab view is fetched
        // again for the same reason.
        openLanguageCatalog();
        tabs = scopeTabs();
        tabs.getChildAt(Catalog.CatalogScope.RIGHT.ordinal()).performClick();
        // Only the reading catalog holds the one right answer; the done scope shows both, and the
        // new scope shows none.
        waitFor(0, "阅读理解");
        tabs.getChildAt(Catalog.CatalogScope.DONE.ordinal()).performClick();
        waitFor(0, "阅读理解", "逻辑填空");
        tabs.getChildAt(Catalog.CatalogScope.NEW.ordinal()).performClick();
        waitFor(0);
        assertEquals("该范围内没有未做的题目", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void aRememberedScopeIsTheHighlightedTab() throws Exception {
        Flows.newLearner("rememberer");
        Flows.answer(1002, 1);
        // Starting with WRONG stored as the scope must highlight that tab without any click.
        openLanguageCatalog(Catalog.CatalogScope.WRONG);
        waitFor(0, "阅读理解");
        ViewGroup switcher = (ViewGroup) scopeTabs().getParent();
        View indicator = switcher.getChildAt(0);
        Wait.until(() -> !switcher.isLayoutRequested());
        // Five equal tabs are assumed: with a switcher 720 px wide each tab is 144 px, so the
        // indicator's left edge is ordinal × 144; integer division drops any remainder.
        assertEquals(Catalog.CatalogScope.WRONG.ordinal() * (switcher.getWidth() / 5), indicator.getLeft());
        // Labels are 14sp on any density: 28 px at xhdpi.
        assertEquals(28f, ((TextView) scopeTabs().getChildAt(0)).getTextSize(), 0f);
    }

    private ViewGroup scopeTabs() {
        // The switcher holds the indicator at child 0 and the row of tabs at child 1, so the wait
        // for two children ensures both exist.
        ViewGroup switcher = (ViewGroup) ((ViewGroup) mActivity.findViewById(R.id.area_catalog_scope)).getChildAt(0);
        Wait.until(() -> switcher.getChildCount() == 2);
        return (ViewGroup) switcher.getChildAt(1);
    }

    @Test
    public void aGuestTappingALeafIsAskedToLogIn() throws Exception {
        ServerRule.ensure();
        // The learner here is a guest rather than a registered learner, so opening a leaf must
        // bring up the login dialog instead of a quiz.
        User.generateGuestUser();
        openLanguageCatalog();
        tap(0, 1);
        assertNotNull(Flows.inDialog(R.id.btn_dlg_login));
    }
}
