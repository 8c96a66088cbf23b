package com.nd.up91.view.catalog;

import android.content.Context;
import android.view.View;

import com.up91.android.domain.Catalog;
import com.up91.common.android.content.SimpleLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a catalog's own figures followed by its children, so the catalog itself can be practised
 * as a whole.
 */
public class CatalogSelfAndChildrenLoader extends SimpleLoader<List<Catalog>> {

    private int mCatalogId;

    public CatalogSelfAndChildrenLoader(Context context, View dataContainer) {
        super(context, dataContainer);
    }

    /**
     * Must be set before loading; otherwise id 0 is used.
     */
    public void setCatalogId(int catalogId) {
        mCatalogId = catalogId;
    }

    @Override
    protected List<Catalog> loadData() throws Exception {
        List<Catalog> result = new ArrayList<Catalog>();
        // The first element is always the catalog itself; when children is null, only that element
        // is returned.
        result.add(Catalog.loadStatistics(mCatalogId));
        List<Catalog> children = Catalog.list(mCatalogId);
        if (children != null) {
            result.addAll(children);
        }
        return result;
    }
}
