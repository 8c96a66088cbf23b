/*
 * Shows the levels below a chosen catalog as pages of a ViewPager, one NonRootCatalogFragment per
 * level, starting at the level given in the intent. A row tap in a page sends a next-level step.
 * The activity turns that step into appending, reusing or trimming trailing pages, while the
 * previous page's fragment passes the chosen catalog on to the next page's fragment. A tap on a
 * leaf trims the pages after it and opens the quiz for a result; on return every shown level
 * reloads. The adapter keys fragments by level, so position p holds level start + p, and it keeps
 * removed fragments for reuse.
 */
package com.nd.up91.view.catalog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.nd.up91.c1774.R;
import com.nd.up91.common.BaseActivity;
import com.nd.up91.view.quiz.AnswerManager;
import com.nd.up91.view.quiz.AnswerSpecDAO;
import com.nd.up91.view.quiz.QuizActivity;
import com.nd.up91.view.quiz.QuizEntry;
import com.nd.up91.view.widget.CustomHeaderFragment;
import com.up91.android.domain.Catalog;
import com.up91.android.domain.RecentRec;
import com.up91.common.android.helper.L;

/**
 * 二级及以下的目录页
 *
 */
public class NonRootCatalogActivity extends BaseActivity
        implements CatalogFragment.OnStepIntoNextLevelListener, CatalogFragment.OnStepIntoDetailListener,
        ViewPager.OnPageChangeListener {

    /**
     * Level used when the intent has no "catalog_level"; the root list starts this activity
     * without one.
     */
    private static final int DEFAULT_LEVEL = 1;

    private Catalog mParentCatalog;    // 源
    // First level of catalogs.
    private int mStartLevel = DEFAULT_LEVEL;

    private CustomHeaderFragment mFgHeader;
    private CatalogScopeFragment mFgCatalogScope;

    private ViewPager mAreaNonRootCatalogs;
    private NonRootCatalogsAdapter mNonRootCatalogsAdapter;


    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        setContentView(R.layout.non_root_catalog);
    }

    @Override
    protected void initViews() {
        // init params
        mParentCatalog = (Catalog) getIntent().getSerializableExtra("catalog");
        // Level of the first page; the adapter maps page position p to level mStartLevel + p.
        mStartLevel = getIntent().getIntExtra("catalog_level", DEFAULT_LEVEL);

        L.i(getClass(), "mStartLevel: " + mStartLevel);

        // init widgets
        mFgHeader = (CustomHeaderFragment) getFgMan().findFragmentById(R.id.header);
        // The intent must carry the catalog, since its name is read right away for the header.
        mFgHeader.setCenterText(mParentCatalog.getName());

        mFgCatalogScope = (CatalogScopeFragment) getFgMan().findFragmentById(R.id.area_catalog_scope);

        mAreaNonRootCatalogs = (ViewPager) findViewById(R.id.area_non_root_catalog);
        // The adapter starts empty; onAfterCreate adds the first page.
        mNonRootCatalogsAdapter = new NonRootCatalogsAdapter(getFgMan(), mStartLevel);
        mAreaNonRootCatalogs.setAdapter(mNonRootCatalogsAdapter);
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
    	// After the listener is set, a step is sent as if from the level just above the start.
    	// With an empty adapter, level + 1 equals mStartLevel + 0, so handlePagerLength appends
    	// the first page with the parent catalog.
    	mAreaNonRootCatalogs.setOnPageChangeListener(this);

        // Notify to create the next level catalog
        onStepIntoNextLevel(mParentCatalog, mStartLevel - 1);
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Reloads unless the result explicitly sets "catalog_refresh" to false; a missing result
		// intent also reloads.
		boolean needReload = data == null ? true : data.getBooleanExtra("catalog_refresh", true);
		if (needReload) {
			reloadAllLevelCatalogs();
		}
	}


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The position maps through the adapter to the fragment of level mStartLevel + position,
        // and that catalog's name becomes the header title.
        String currTitle = ((CatalogFragment) mNonRootCatalogsAdapter.getItem(position)).getCatalog().getName();
        mFgHeader.setCenterText(currTitle);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }


    /*
     * Next level catalog page is created
     */
    @Override
    public void onStepIntoNextLevel(Catalog catalog, int level) {
        handlePagerLength(catalog, level);

        // The level is passed directly as the pager position; with the default start level 1, the
        // page for level + 1 sits at index level.
        mAreaNonRootCatalogs.setCurrentItem(level, true);
        mFgHeader.setCenterText(catalog.getName());
    }

    @Override
    public void onStepIntoDetail(Catalog catalog, int level) {
    	// remove pages after this level
    	if (level + 1 < mStartLevel + mNonRootCatalogsAdapter.getCount()) {
    		// A page for level + 1 exists only if level + 1 is below mStartLevel + count. E.g.
    		// start 1 with 3 pages and a leaf tap on level 1 removes levels 3 and 2.
    		mNonRootCatalogsAdapter.removePages(level + 1);
    	}
    	// The pager then asks getItemPosition, which returns POSITION_NONE for the trimmed levels,
    	// so their pages are dropped.
    	mNonRootCatalogsAdapter.notifyDataSetChanged();
    	
        // navi2Quiz reads this level's fragment, which the trim above keeps.
        navi2Quiz(catalog.getId(), level);
    }


    /**
     * Reload data of all levels.
     */
    private void reloadAllLevelCatalogs() {
    	// Iterates only the shown pages; fragments kept in the adapter for removed levels are not
    	// reloaded.
    	for (int i = 0; i < mNonRootCatalogsAdapter.getCount(); i++) {
    		((NonRootCatalogFragment) mNonRootCatalogsAdapter.getItem(i)).loadCatalog();
    	}
    }


    /**
     * 根据目录ID跳转到Quiz Activity
     *
     * @param catalogId current catalog id
     * @param level     current catalog level
     */
    private void navi2Quiz(int catalogId, int level) {
        Intent intent = new Intent();
        intent.putExtra("quiz_entry", QuizEntry.Spec);
        intent.putExtra("catalog_id", catalogId);
        intent.setClass(this, QuizActivity.class);

        // get current catalog
        CatalogFragment f = (CatalogFragment) mNonRootCatalogsAdapter.getItem(level - mStartLevel);

        // Mark recent catalog
        RecentRec.markParentCatalog(f.getCatalog());
        // Stores the page's catalog and this level in RecentRec before the quiz starts.
        RecentRec.markCatalogLevel(level);

        // Resets the shared answer manager with a spec DAO before QuizActivity starts. Request
        // code 1 is not checked in onActivityResult, which reacts to any result.
        AnswerManager.Instance.init(new AnswerSpecDAO());  // init the answer manager
        startActivityForResult(intent, 1);
    }


    /**
     * 处理Pager的Size变化
     */
    private void handlePagerLength(Catalog catalog, int level) {
        // pagerLength counts the shown pages, so mStartLevel + pagerLength is the level a new page
        // would get.
        int pagerLength = mNonRootCatalogsAdapter.getCount();

        // The step came from the last page, so a page for level + 1 is appended.
        if (level + 1 == mStartLevel + pagerLength) {   // new page created
            mNonRootCatalogsAdapter.appendPage(catalog, level + 1);
        } else if (level + 1 < mStartLevel + pagerLength - 1) { // scroll back one page, remove the trailing page
            // The step came from two or more pages before the end: the page for level + 1 stays
            // and the rest go. E.g. start 1 with levels 1–3: a tap on level 1 gives 2 < 3 and
            // removes level 3. A tap on level 2 changes nothing, and the level-3 page gets the new
            // catalog through its listener on level 2.
            mNonRootCatalogsAdapter.removePages(level + 2);
        }
    }


    /**
     * Pages are NonRootCatalogFragments keyed by level in a SparseArray. totalCount is the number
     * of shown pages. The array can hold more, since removed levels are kept and appendPage reuses
     * them.
     */
    private class NonRootCatalogsAdapter extends FragmentStatePagerAdapter {
        private int totalCount;
        private int firstLevel;
        private SparseArray<NonRootCatalogFragment> catalogs = new SparseArray<NonRootCatalogFragment>();

        public NonRootCatalogsAdapter(FragmentManager fm, int firstLevel) {
            super(fm);
            this.firstLevel = firstLevel;
        }

        @Override
        public Fragment getItem(int position) {
            // Position p maps to level firstLevel + p; this returns the stored fragment and never
            // creates one.
            return catalogs.get(firstLevel + position);
        }

        @Override
        public int getCount() {
            return totalCount;
        }

        public void appendPage(Catalog catalog, int level) {
            totalCount++;

            NonRootCatalogFragment newFg = null;

            try {
                // Reuses a fragment kept from an earlier removal of this level, so only its
                // catalog changes.
                newFg = catalogs.get(level);
            } catch (Exception e) {
            }

            if (newFg == null) {
                newFg = new NonRootCatalogFragment(level);
                catalogs.put(level, newFg);
            }
            newFg.setCatalog(catalog);

            // Listeners are wired on every append, reused fragments included, because removePages
            // unwired them.
            registerListener(level, newFg);
        }

        /**
         * Register interested listeners on the catalog fragment
         *
         * @param catalogFg
         */
        private void registerListener(int level, NonRootCatalogFragment catalogFg) {
            // register on the previous catalog part. 
            NonRootCatalogFragment prevFg = null;

            try {
                // Chains the previous level's fragment to this one, so its row taps set this
                // page's catalog; the first level has no predecessor and gets no chain.
                prevFg = catalogs.get(level - 1);
            } catch (Exception e) {
            }

            if (prevFg != null) {
                prevFg.registerOnStepIntoNextLevelListener(catalogFg);
            }

            // Register on the scope part
            mFgCatalogScope.registerOnCatalogScopeChanged(catalogFg);

            // register current catalog part's listener on containing activity
            catalogFg.registerOnStepIntoDetailListener(NonRootCatalogActivity.this);
            catalogFg.registerOnStepIntoNextLevelListener(NonRootCatalogActivity.this);
        }

        /**
         * Remove fragments from given level.
         *
         * @param startLevel
         */
        public void removePages(int startLevel) {

            // Based on the shown page count; the map may still hold fragments of removed levels.
            int lastLevel = firstLevel + totalCount - 1;

            // Walks from the last shown level down to startLevel, shrinking the count and unwiring
            // each fragment; the fragments stay in the array. A startLevel past the last level
            // does nothing.
            for (int i = lastLevel; i >= startLevel; i--) {
                totalCount--;

                NonRootCatalogFragment fg = catalogs.get(i);
                unregisterListener(i, fg);
            }
        }

        private void unregisterListener(int level, NonRootCatalogFragment catalogFg) {
            NonRootCatalogFragment prevFg = null;

            try {
                prevFg = catalogs.get(level - 1);
            } catch (Exception e) {
            }

            if (prevFg != null) {
                prevFg.unregisterOnStepIntoNextLevelListener(catalogFg);
            }

            // To sync catalog total count.
            mFgCatalogScope.unregisterOnScopeChangedListener(catalogFg);
            // Unregister actions on current catalog part
            catalogFg.unregisterOnStepIntoDetailListener(NonRootCatalogActivity.this);
            catalogFg.unregisterOnStepIntoNextLevelListener(NonRootCatalogActivity.this);
        }


        /**
         * In order to notify the data set changed,
         * we need let {@link #getItemPosition} return "POSITION_NONE"
         * when it's not in the list
         */
        @Override
        public int getItemPosition(Object object) {
            // Every page object is a NonRootCatalogFragment; POSITION_NONE makes the pager destroy
            // that page during notifyDataSetChanged.
            NonRootCatalogFragment fg = (NonRootCatalogFragment) object;

            // Keeps the shown levels, e.g. firstLevel 2 and 2 pages keeps levels 2 and 3 and drops
            // level 4.
            return fg.getLevel() < firstLevel + getCount() ? POSITION_UNCHANGED : POSITION_NONE;
        }

        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            NonRootCatalogFragment fg = (NonRootCatalogFragment) object;
            // Once the state adapter removes the page, the page's catalog loader is destroyed by
            // its id.
            getLoaderMan().destroyLoader(fg.getCatalogLoader().getId());
        }
    }
}
