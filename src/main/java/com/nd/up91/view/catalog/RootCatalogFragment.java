/*
 * Lists root catalogs and opens NonRootCatalogActivity for the tapped one, after caching its name
 * in RecentRec. Rows for catalogs without children are shown disabled and take no taps.
 */
package com.nd.up91.view.catalog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.up91.c1774.R;
import com.up91.android.domain.Catalog;
import com.up91.android.domain.RecentRec;
import com.up91.common.android.view.adapter.SimpleListAdapter;

import java.util.List;

/**
 * Root catalog list.
 *
 */
public class RootCatalogFragment extends CatalogFragment {

	@Override
	protected SimpleListAdapter<Catalog> onInitListAdapter() {
		return new RootCatalogListAdapter(getActivity(), null);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Catalog catalog = (Catalog) l.getItemAtPosition(position);
        RecentRec.cacheRootCatalogName(catalog.getName());
        Intent intent = new Intent(getActivity(), NonRootCatalogActivity.class);
        // No level extra is set, so the next activity starts at its default level 1.
        intent.putExtra("catalog", catalog);
        startActivity(intent);
	}

	
	
	
	// ==============Adapter=================
	public class RootCatalogListAdapter extends SimpleListAdapter<Catalog> {

		public RootCatalogListAdapter(Context context, List<Catalog> data) {
			super(context, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.root_catalog_list_item, null);
				holder = new ViewHolder();
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_root_catalog_name);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.tvName.setText(getData().get(position).getName());
			// The disabled look matches isEnabled, which the ListView also checks before it
			// delivers a row click.
			convertView.setEnabled(isEnabled(position));
			
			return convertView;
		}
		
		@Override
		public boolean isEnabled(int position) {
			// Only catalogs with children can be opened, since the next screen lists their
			// children.
			return getData().get(position).hasChildren();
		}
		
		private class ViewHolder {
			TextView tvName;
		}
	}
}
