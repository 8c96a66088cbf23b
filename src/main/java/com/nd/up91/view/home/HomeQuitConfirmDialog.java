/*
 * Asks the user to confirm quitting, using the shared three-button dialog layout with its third
 * button hidden. onCreateView looks up the views and onActivityCreated, which runs after it, sets
 * their texts. Tapping OK exits the whole application through App.exit(), and either button then
 * dismisses the dialog.
 */
package com.nd.up91.view.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.nd.up91.c1774.R;
import com.nd.up91.view.widget.CustomDialogFragment;
import com.up91.common.android.App;

//确认退出应用提示
public class HomeQuitConfirmDialog extends CustomDialogFragment implements View.OnClickListener {

	private TextView mTvDetail;

	private Button mBtnOK;
	private Button mBtnCancel;
	
	public static HomeQuitConfirmDialog newInstance() {
		HomeQuitConfirmDialog fg = new HomeQuitConfirmDialog();

		return fg;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dlg_with_btns, container, false);
		mTvDetail = (TextView) v.findViewById(R.id.tv_dlg_content);
		mBtnOK = (Button) v.findViewById(R.id.btn_dlg_1);
		mBtnCancel = (Button) v.findViewById(R.id.btn_dlg_2);
		v.findViewById(R.id.btn_dlg_3).setVisibility(View.GONE);

		mBtnOK.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Safe to use the fields here because onCreateView has already assigned them.
		mTvDetail.setText(R.string.home_quit);
		
		mBtnOK.setText(R.string.dlg_btn_OK);
		mBtnCancel.setText(R.string.dlg_btn_cancel);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//确定退出应用
		case R.id.btn_dlg_1:
			((App)App.getApplication()).exit();
			break;
		default:
			break;
		}
		
		// Reached for both buttons; after OK it runs once exit() returns.
		dismiss();
	}
	
}
