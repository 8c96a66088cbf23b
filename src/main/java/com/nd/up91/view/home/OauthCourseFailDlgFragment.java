/*
 * Dialog with a single confirm button that closes it and then calls the open listener. The
 * listener given to newInstance is kept in a static field, so it is shared by all instances and
 * each newInstance call replaces it, also for a dialog already showing. Tapping outside does not
 * close the dialog.
 */
package com.nd.up91.view.home;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.nd.up91.c1774.R;

public class OauthCourseFailDlgFragment extends DialogFragment{
	
	private Button mBtnConfirm;
	/**
	 * Stays referenced after the dialog is dismissed, until the next newInstance call.
	 */
	private static OnPackageDrawOpenListener mOpenListener;
	
	public interface OnPackageDrawOpenListener{
		public void packgeOpenDraw();
	}
	
	public static OauthCourseFailDlgFragment newInstance(OnPackageDrawOpenListener openlistener){
		
		OauthCourseFailDlgFragment oauthCourseFailDlgFragment = new OauthCourseFailDlgFragment();
		mOpenListener = openlistener;
		return oauthCourseFailDlgFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, R.style.custom_dlg);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.oauth_fail_dlg, container, false);
		
		mBtnConfirm = (Button) v.findViewById(R.id.btn_dlg_confirm);
		mBtnConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				// Null when newInstance received null; the button then only closes the dialog.
				if(mOpenListener != null){
					mOpenListener.packgeOpenDraw();
				}
			}
		});
		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getDialog().setCanceledOnTouchOutside(false);
	}

}
