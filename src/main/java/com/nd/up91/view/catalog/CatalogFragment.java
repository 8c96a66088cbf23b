/*
 * Base for a list of catalogs on one level, whose subclass supplies the list adapter. The level
 * travels in the fragment's arguments so it survives recreation. loadCatalog restarts the
 * activity's loader whose id equals the level, asking for the children of mCatalog (id 0 when no
 * catalog is set), and onLoadFinished fills the adapter. A bank type change reloads the list, and
 * subclasses report a chosen catalog to the registered listeners through the notify methods.
 */
package com.nd.up91.view.catalog;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.up91.android.domain.Catalog;
import com.up91.android.domain.ModuleType;
import com.up91.common.android.content.SimpleLoader;
import com.up91.common.android.view.adapter.SimpleListAdapter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A list of catalogs on one level: level 0 is the root list, level L lists the children of the
 * catalog chosen on level L-1. Loads through the activity's loader manager, one loader id per
 * level.
 */
public abstract class CatalogFragment extends ListFragment
        implements LoaderManager.LoaderCallbacks<List<Catalog>>, BankTypeFragment.OnBankTypeChangedListener {

    public interface OnStepIntoNextLevelListener {
        void onStepIntoNextLevel(Catalog catalog, int level);
    }

    public interface OnStepIntoDetailListener {
        void onStepIntoDetail(Catalog catalog, int level);
    }

    private static final String KEY_LEVEL = "level";
    protected static final String KEY_CATALOG_ID = "CATALOG_ID";

    private int mLevel;
    private Catalog mCatalog;
    /**
     * The loader from the latest loadCatalog; it stays null until that call gets past its guard.
     */
    private Loader<List<Catalog>> mLoader;

    // Listeners may register while a notification runs, so each list is copied on write.
    private final List<OnStepIntoNextLevelListener> mNextLevelListeners = new CopyOnWriteArrayList<OnStepIntoNextLevelListener>();
    private final List<OnStepIntoDetailListener> mDetailListeners = new CopyOnWriteArrayList<OnStepIntoDetailListener>();

    /**
     * Used when the system recreates the fragment; the level is then read back from the arguments
     * in onCreate.
     */
    public CatalogFragment() {
    }

    public CatalogFragment(int level) {
        mLevel = level;
        Bundle args = new Bundle();
        args.putInt(KEY_LEVEL, level);
        setArguments(args);
    }

    protected abstract SimpleListAdapter<Catalog> onInitListAdapter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without a stored level, the value set by the constructor is kept.
            mLevel = getArguments().getInt(KEY_LEVEL, mLevel);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getListAdapter() == null) {
            // The adapter is created only once, so a fragment whose view is rebuilt keeps its
            // adapter and data.
            setListAdapter(onInitListAdapter());
        }
    }

    public int getLevel() {
        return mLevel;
    }

    public Catalog getCatalog() {
        return mCatalog;
    }

    public void setCatalog(Catalog catalog) {
        mCatalog = catalog;
    }

    public Loader<?> getCatalogLoader() {
        return mLoader;
    }

    /**
     * Loads the list again; a page the pager has detached loads when it is attached again.
     */
    public void loadCatalog() {
        // Without a view, onCreateLoader could not call getListView, so a fragment that is
        // detached or not yet created skips the load.
        if (!isAdded() || getView() == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putInt(KEY_CATALOG_ID, mCatalog == null ? 0 : mCatalog.getId());
        // The level is the loader id, so restarting level 2 replaces any loader this activity
        // already has with id 2.
        mLoader = getActivity().getSupportLoaderManager().restartLoader(mLevel, args, this);
    }

    @Override
    public Loader<List<Catalog>> onCreateLoader(int id, Bundle args) {
        // The arguments are never null here, since loadCatalog always supplies them.
        final int catalogId = args.getInt(KEY_CATALOG_ID);
        return new SimpleLoader<List<Catalog>>(getActivity(), getListView()) {
            @Override
            protected List<Catalog> loadData() throws Exception {
                return Catalog.list(catalogId);
            }
        };
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(Loader<List<Catalog>> loader, List<Catalog> data) {
        SimpleListAdapter<Catalog> adapter = (SimpleListAdapter<Catalog>) getListAdapter();
        // The adapter can still be missing if the load finishes before onActivityCreated has set
        // it.
        if (adapter != null) {
            adapter.setData(data);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoaderReset(Loader<List<Catalog>> loader) {
    }

    @Override
    public void onBankTypeChanged(ModuleType.BankType newBankType) {
        // Any bank type change reloads this level with the same catalog.
        loadCatalog();
    }

    public void registerOnStepIntoNextLevelListener(OnStepIntoNextLevelListener l) {
        mNextLevelListeners.add(l);
    }

    public void unregisterOnStepIntoNextLevelListener(OnStepIntoNextLevelListener l) {
        mNextLevelListeners.remove(l);
    }

    public void registerOnStepIntoDetailListener(OnStepIntoDetailListener l) {
        mDetailListeners.add(l);
    }

    public void unregisterOnStepIntoDetailListener(OnStepIntoDetailListener l) {
        mDetailListeners.remove(l);
    }

    void notifyOnStepIntoNextLevel(Catalog catalog) {
        // Each listener receives this fragment's level with the chosen catalog.
        for (OnStepIntoNextLevelListener l : mNextLevelListeners) {
            l.onStepIntoNextLevel(catalog, mLevel);
        }
    }

    void notifyOnStepIntoDetail(Catalog catalog) {
        for (OnStepIntoDetailListener l : mDetailListeners) {
            l.onStepIntoDetail(catalog, mLevel);
        }
    }
}
