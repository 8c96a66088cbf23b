package com.nd.up91.view.catalog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.nd.up91.c1774.R;
import com.up91.android.domain.Catalog;
import com.up91.common.android.widget.TabSwitcher;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The scope tabs (全部/未做/已做/对题/错题): a tap sets Catalog.sCurrScope, then tells the listeners.
 */
public class CatalogScopeFragment extends Fragment implements TabSwitcher.OnItemClickListener {

    public interface OnCatalogScopeChangedListener {
        void onCatalogScopeChanged(Catalog.CatalogScope scope);
    }

    private final List<OnCatalogScopeChangedListener> mListeners = new CopyOnWriteArrayList<OnCatalogScopeChangedListener>();

    public void registerOnCatalogScopeChanged(OnCatalogScopeChangedListener l) {
        mListeners.add(l);
    }

    public void unregisterOnScopeChangedListener(OnCatalogScopeChangedListener l) {
        mListeners.remove(l);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final TabSwitcher switcher = (TabSwitcher) inflater.inflate(R.layout.catalog_scope, container, false);
        switcher.setOnItemClickListener(this);
        // The switcher builds its tabs after its first layout, starting at tab 0; then the tab of
        // the current scope is selected.
        switcher.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                switcher.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                switcher.post(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup tabs = (ViewGroup) switcher.getChildAt(switcher.getChildCount() - 1);
                        int pos = Catalog.sCurrScope.ordinal();
                        if (pos > 0 && tabs != null && pos < tabs.getChildCount()) {
                            tabs.getChildAt(pos).performClick();
                        }
                    }
                });
            }
        });
        return switcher;
    }

    @Override
    public void onItemClick(View v, int position) {
        Catalog.sCurrScope = Catalog.CatalogScope.values()[position];
        for (OnCatalogScopeChangedListener l : mListeners) {
            l.onCatalogScopeChanged(Catalog.sCurrScope);
        }
    }
}
