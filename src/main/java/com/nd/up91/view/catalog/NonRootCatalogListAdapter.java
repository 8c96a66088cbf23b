/*
 * Shows only the catalogs that have items in the current scope. getCount and getItem both skip
 * catalogs whose scope total is zero, so list positions count visible rows only. Each row shows
 * the name, the correct rate as a whole percent with the total count, and the scope total.
 */
package com.nd.up91.view.catalog;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nd.up91.c1774.R;
import com.up91.android.domain.Catalog;
import com.up91.common.android.helper.ToastHelper;
import com.up91.common.android.view.adapter.SimpleListAdapter;

import java.util.List;

public class NonRootCatalogListAdapter extends SimpleListAdapter<Catalog> {
    private Resources mRes;
    private String mDetailPattern;
    private String mTotalByScopePattern;

    public NonRootCatalogListAdapter(Context context, List<Catalog> data) {
        super(context, data);

        mRes = context.getResources();
        mDetailPattern = mRes.getString(R.string.catalog_detail);
        mTotalByScopePattern = mRes.getString(R.string.catalog_total_count);
    }

    @Override
    public int getCount() {
        // Counts the visible catalogs; null data gives an empty list.
        int count = 0;
        
        if (getData() == null) {
        	return 0;
        }
        
        for (Catalog catalog : getData()) {
			if (catalog.getTotleCountByScope() > 0) {
				count++;
			}
		}
        
        // With nothing visible, a tip for the current scope is shown as a toast. This runs on
        // every getCount call, and a scope with no case here gives no toast.
        if (count == 0) {
        	int resId = 0;
        	
        	switch (Catalog.sCurrScope) {
        	case NEW:
        		resId = R.string.quiz_tip_new;
        		break;
        	case RIGHT:
        		resId = R.string.quiz_tip_right;
        		break;
        	case WRONG:
        		resId = R.string.quiz_tip_wrong;
        		break;
        	}
        	
        	if (resId != 0) {
        		ToastHelper.toast(getContext(), resId);
        	}
        }

        return count;
    }

    @Override
    public Object getItem(int position) {
    	// Maps a visible position to the catalog that is the (position + 1)-th with a nonzero
    	// scope total. E.g. totals 0, 3, 0, 5 and position 1: the counter reaches 1 at the second
    	// catalog and 2 at the fourth, which is returned. A zero-total catalog is never returned,
    	// since the counter only reaches a new value on a nonzero one. A position past the end
    	// gives null.
    	int nonZeroCount = 0;
    	Catalog ret = null;
    	
    	for (Catalog catalog : getData()) {
			if (catalog.getTotleCountByScope() > 0) {
				nonZeroCount++;
			}
			
			// catalog position is in scope.
			if (nonZeroCount - 1 == position) {
				ret = catalog;
				break;
			}
    	}
    	
        return ret;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.non_root_catalog_list_item, null);
            holder = new ViewHolder();
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_catalog_title);
            holder.tvDetail = (TextView) convertView.findViewById(R.id.tv_catalog_detail);
            holder.tvTotalByScope = (TextView) convertView.findViewById(R.id.tv_catalog_total_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Catalog catalog = (Catalog) getItem(position);
        // Null means the position is past the visible rows; the recycled view then keeps its old
        // text.
        if (catalog != null) {
            String title = catalog.getName();
            holder.tvTitle.setText(title);
            // The int cast truncates the percent, e.g. 66.7 becomes 66, and the detail pattern
            // gets it with the total count.
            holder.tvDetail.setText(
            		String.format(
            				mDetailPattern, 
            				(int)catalog.getCorrectInPercent(), 
            				catalog.getTotalCount()
            				)
            		);
            holder.tvTotalByScope.setText(
            		String.format(
            				mTotalByScopePattern, 
            				catalog.getTotleCountByScope()
            				)
            		);
        }

        return convertView;
    }


    private static class ViewHolder {
        TextView tvTitle;
        TextView tvDetail;
        TextView tvTotalByScope;
    }
}
