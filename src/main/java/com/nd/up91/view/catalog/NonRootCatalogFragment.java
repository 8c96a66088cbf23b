/*
 * Lists the child catalogs for one non-root level and forwards row taps. A catalog with children
 * sends a next-level step; a leaf sends a detail step for signed-in users or shows a login prompt
 * for guests. The fragment also listens on the previous level's fragment and takes that fragment's
 * chosen catalog as its own. It listens on the scope fragment too, and redraws its list when the
 * scope changes.
 */
package com.nd.up91.view.catalog;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;

import com.nd.up91.view.home.PromptLoginDlgFragment;
import com.up91.android.domain.Catalog;
import com.up91.android.domain.User;
import com.up91.common.android.view.adapter.SimpleListAdapter;

import java.util.List;

/**
 * Non-root level catalog fragment.
 *
 */
public class NonRootCatalogFragment extends CatalogFragment
        implements CatalogFragment.OnStepIntoNextLevelListener, CatalogScopeFragment.OnCatalogScopeChangedListener {
    private static final String TAG = "NonRootCatalogFragment";
    
    private boolean mIsLoadDelay = true;

    public NonRootCatalogFragment() {
    }

    public NonRootCatalogFragment(int level) {
        super(level);
    }

    @Override
    protected SimpleListAdapter<Catalog> onInitListAdapter() {
        return new NonRootCatalogListAdapter(getActivity(), null);
    }

    /*
     * Called by parent catalog fragment, when next level catalog is to be created
     */
	@Override
	public void onStepIntoNextLevel(Catalog catalog, int level) {
		// The catalog is stored first, so a fragment not yet attached picks it up when
		// onActivityCreated loads.
		setCatalog(catalog);
		
		if (isAdded()) {
			loadCatalog();
			mIsLoadDelay = false;
		}
		else {
			mIsLoadDelay = true;
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Loading on attach covers fragments whose catalog was set before they were added.
		loadCatalog();
	}
    

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Catalog catalog = (Catalog) l.getItemAtPosition(position);
        if (catalog.hasChildren()) {
            notifyOnStepIntoNextLevel(catalog);
        } else {
            if (User.isGuest()) {
            	PromptLoginDlgFragment.RefreshFragmentListener listener = new PromptLoginDlgFragment.RefreshFragmentListener() {

					@Override
					public void refreshFragment() {
						// A refresh from the login prompt closes the whole catalog activity.
						getActivity().finish();
					}
				};
            	
            	PromptLoginDlgFragment.newInstance(
            								getActivity().getClass().getName(),
            								listener
            								)
            					.show(getFragmentManager(), null);
            } else {
            	notifyOnStepIntoDetail(catalog);
            }
        }
    }

    /**
     * The adapter filters by Catalog.sCurrScope inside getCount and getItem, so a refresh is
     * enough to apply the new scope.
     */
    @Override
    public void onCatalogScopeChanged(Catalog.CatalogScope scope) {
        ((NonRootCatalogListAdapter) getListAdapter()).notifyDataSetChanged();
    }


    @Override
    public Loader<List<Catalog>> onCreateLoader(int id, Bundle args) {
    	Loader<List<Catalog>> loader = null;
    	
    	// Level 1 and below use the base loader. Deeper levels load the catalog itself and its
    	// children, with the id read from args, so args must not be null there.
    	if (getLevel() <= 1) {
    		loader = super.onCreateLoader(id, args);
    	}
    	else {
    		CatalogSelfAndChildrenLoader childrenLoader =
    				new CatalogSelfAndChildrenLoader(getActivity(), getListView());
    		childrenLoader.setCatalogId(args.getInt(KEY_CATALOG_ID));
    	
    		loader = childrenLoader;
    	}
        
        return loader;
    }
}
