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
        // The switcher adds its indicator and tabs (starting at tab 0) in a post after its first
        // layout; once a layout has placed them, the tab of the current scope is selected, so that
        // no later pass puts the indicator back on tab 0.
        switcher.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Child 1 holds the tabs. A width of 0 means they are not placed yet, so keep
                // listening.
                ViewGroup tabs = switcher.getChildCount() < 2 ? null : (ViewGroup) switcher.getChildAt(1);
                if (tabs == null || tabs.getWidth() == 0) {
                    return;
                }
                // Removed first, so selection happens once, not on every later layout.
                switcher.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int pos = Catalog.sCurrScope.ordinal();
                // Tab 0 is already selected by default; out-of-range positions are ignored.
                if (pos > 0 && pos < tabs.getChildCount()) {
                    tabs.getChildAt(pos).performClick();
                }
            }
        });
        return switcher;
    }

    @Override
    public void onItemClick(View v, int position) {
        // Tab positions map to CatalogScope ordinals, so tab order must follow the enum order.
        Catalog.sCurrScope = Catalog.CatalogScope.values()[position];
        for (OnCatalogScopeChangedListener l : mListeners) {
            // The scope is stored before listeners run, so they may read either it or the
            // argument.
            l.onCatalogScopeChanged(Catalog.sCurrScope);
        }
    }
}
