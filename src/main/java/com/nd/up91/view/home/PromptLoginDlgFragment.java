/*
 * Prompts a guest to log in before opening a feature. The target activity name rides in the
 * fragment arguments and is forwarded as extras to LoginActivity, which is started for result with
 * request code 2. On any result the dialog is dismissed, and on RESULT_OK a CourseVerifyTask runs
 * with the stored listener so the caller can refresh or navigate. The listener is a static field
 * set by newInstance, so the latest call wins for all instances.
 */
package com.nd.up91.view.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nd.up91.c1774.R;
import com.nd.up91.view.LoginActivity;
import com.nd.up91.view.constant.BundleKey;
import com.up91.common.android.async.ILoading;

public class PromptLoginDlgFragment extends DialogFragment implements View.OnClickListener {

	private View btn_dlg_login;
	private View btn_dlg_cancel;
	private View btn_dlg_try;
	
	//当登录成功以后需要刷新的fragment的回调接口
	private static RefreshFragmentListener myListener;
	
	public interface RefreshFragmentListener{
		public void refreshFragment();	
	}
	
	/**
	 * Sets no arguments, so moveToLogin adds no extras, and the static listener keeps whatever an
	 * earlier call stored.
	 */
	static PromptLoginDlgFragment newInstance() {
		PromptLoginDlgFragment dlg = new PromptLoginDlgFragment();
		
		return dlg;
	}
	
	public static PromptLoginDlgFragment newInstance(String activityName,RefreshFragmentListener lst) {
		PromptLoginDlgFragment dlg = new PromptLoginDlgFragment();
		Bundle args = new Bundle();
		args.putString(BundleKey.TARGET_ACTIVITY, activityName);
		myListener = lst;
		dlg.setArguments(args);
		return dlg;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setStyle(STYLE_NO_TITLE, R.style.custom_dlg);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fg_dlg, container, false);
		
		btn_dlg_login = v.findViewById(R.id.btn_dlg_login);
		btn_dlg_cancel = v.findViewById(R.id.btn_dlg_cancel);
				
		btn_dlg_login.setOnClickListener(this);
		btn_dlg_cancel.setOnClickListener(this);
				
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_dlg_login:// 去登录
			moveToLogin();
			break;
		// 不登陆
		case R.id.btn_dlg_cancel:
			dismiss();
			break;
		default:
			break;
		}
	}
	
	private void moveToLogin() {
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		
		if (getArguments() != null)
			intent.putExtras(getArguments());
		
		// Started from the fragment, so the result comes back to this fragment's onActivityResult.
		startActivityForResult(intent, 2);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dismissed on every result, including cancelled logins and other request codes.
		getDialog().dismiss();
		if (2 == requestCode) {
			if (resultCode == Activity.RESULT_OK) {
				// The hosting activity must implement ILoading.
				new CourseVerifyTask((ILoading) getActivity(), true).execute(myListener);
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// 不保存状态
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A tap outside closes this prompt, leaving the user a guest as the cancel button does.
		getDialog().setCanceledOnTouchOutside(true);
	}
	
}
