/*
 * Shows the root catalog list under a header whose title follows the selected bank type. A
 * BankTypeFragment is added and dismissed at once. That fragment then reports loaded bank types to
 * this activity, and changes to both this activity and the root list, which reloads on a change.
 * When more than one bank type loads, the header's right button opens that fragment as a popup
 * under the header.
 */
package com.nd.up91.view.catalog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.nd.up91.c1774.R;
import com.nd.up91.common.BaseActivity;
import com.nd.up91.view.widget.CustomHeaderFragment;
import com.up91.android.domain.ModuleType;

import java.util.List;

/**
 * Root catalog page.
 */
public class RootCatalogActivity extends BaseActivity 
									implements View.OnClickListener,
												BankTypeFragment.OnBankTypeLoadedListener,
												BankTypeFragment.OnBankTypeChangedListener {
	private static final String TAG_BANK_TYPE_FRAGMENT = "TAG_BANK_TYPE_FRAGMENT";
	
	private CustomHeaderFragment mFgHeader;
	private RootCatalogFragment mFgRootCatalog;
	
	private BankTypeFragment mFgBankType;
	
	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentView(R.layout.root_catalog);
	}

	@Override
	protected void initViews() {
		mFgHeader = (CustomHeaderFragment) getFgMan().findFragmentById(R.id.header);
		mFgRootCatalog = (RootCatalogFragment) getFgMan().findFragmentById(R.id.area_root_catalog);
		
		mFgBankType = new BankTypeFragment();
		getFgMan()
			.beginTransaction()
			.add(mFgBankType, TAG_BANK_TYPE_FRAGMENT)
			.commit(); 
		mFgBankType.dismiss();
	}

	@Override
	protected void onAfterCreate(Bundle savedInstanceState) {
		// Registration waits for onAfterCreate, after initViews has created the fragment.
		mFgBankType.registerOnBankTypeLoadedListener(this);
		mFgBankType.registerOnBankTypeChangedListener(this);
		// register on root catalog fragment, so it can load the root
		// catalog when the bank type is changed
		mFgBankType.registerOnBankTypeChangedListener(mFgRootCatalog);
	}



	@Override
	public void onBankTypeChanged(ModuleType.BankType newBankType) {
		mFgHeader.setCenterText(newBankType.getTitle());
	}

	@Override
	public void onBankTypeLoaded(List<ModuleType.BankType> bankTypes) {
		// With one bank type there is nothing to switch to, so the button appears only for two or
		// more.
		if (bankTypes.size() > 1) {
			mFgHeader.setRightText("切换");
			mFgHeader.setDefaultRightListener(this);
		}
	}

	/*
	 * Show the popup window, which displays all available bank types.
	 */
	@Override
	public void onClick(View v) {
		// The arguments place the popup at the top right, moved down to the header's bottom edge.
		int[] coordinate = new int[] {0, getHeaderBottom()};
		Bundle args = new Bundle();
		args.putInt("GRAVITY", Gravity.TOP | Gravity.RIGHT);
		args.putIntArray("COORDINATE", coordinate);
		mFgBankType.setArguments(args);
		
		mFgBankType.show(getFgMan(), TAG_BANK_TYPE_FRAGMENT);
	}

	
	/**
	 * Get the bottom of the header view.
	 * @return
	 */
	private int getHeaderBottom() {
		View view = mFgHeader.getView();
		// The bottom of the header view in pixels, relative to its parent; before layout it is 0.
		return view.getBottom();
	}
}
