/*
 * Adds OAuth token handling to an UpHttpClientHelper by acting as its prepare and response
 * listener. authorize() gets a token from the subclass, and onPrepareRequest adds it to each
 * request's params. After notifyAccessTokenExpired(), the next response processed triggers
 * onRenewAccessToken and, on success, resends the same request. A response listener the helper
 * already had is kept and runs first.
 */
package com.up91.common.android.connect;

import android.text.TextUtils;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

public abstract class OAuthBaseAdapter implements UpHttpClientHelper.OnPrepareRequestListener,
		UpHttpClientHelper.OnResponseEntityObtainedListener {

	private String mAccessToken;
	private UpHttpClientHelper mUpHttpClientHelper;
	private boolean mIsAccessTokenExpired;	
	private boolean mDoesDetectAccessTokenExpired = true;
	/**
	 * The helper's response listener at construction time, chained ahead of the token logic; null
	 * with the no-argument constructor.
	 */
	private UpHttpClientHelper.OnResponseEntityObtainedListener mOnResponseEntityObtainedListener;

	public OAuthBaseAdapter() {

	}

	public OAuthBaseAdapter(UpHttpClientHelper upHttpClientHelper) {
		mUpHttpClientHelper = upHttpClientHelper;
		mOnResponseEntityObtainedListener = upHttpClientHelper.getOnResponseEntityObtainedListener();
	}
	
	/**
	 * Only sets a flag; renewal waits for the next response passing through
	 * onResponseEntityObtained.
	 */
	public void notifyAccessTokenExpired() {
		mIsAccessTokenExpired = true;
	}

	public UpHttpClientHelper getUpHttpClientHelper() {
		return mUpHttpClientHelper;
	}

	/**
	 * 认证过程并返回相应的token，注意这里是同步的，不要使用AsyncTask等方法
	 * @return 当前有效的token
	 */
	protected abstract String onAuthorize();

	/**
	 * 刷新token
	 * @param currentToken
	 * @return 是否有效
	 */
	protected abstract boolean onRenewAccessToken(String currentToken);

	protected abstract String getAccessTokenFieldName();

	/**
	 * Adds nothing before authorize() or after unauthorize(), when the token is null or empty.
	 */
	public void onPrepareRequest(HttpClient httpClient, Verb verb, String command, Params params) {
		if (!TextUtils.isEmpty(mAccessToken)) {
			params.put(getAccessTokenFieldName(), mAccessToken);
		}
	}

	@Override
	public String onResponseEntityObtained(String responseEntity, UpHttpClientHelper upHttpClient, HttpClient httpClient, HttpUriRequest request) {
		String result = responseEntity;
		if (mOnResponseEntityObtainedListener != null) {
			result = mOnResponseEntityObtainedListener.onResponseEntityObtained(responseEntity, upHttpClient, httpClient, request);
		}
		// After a successful renewal the same request is sent again and its response is returned.
		if (mDoesDetectAccessTokenExpired && mIsAccessTokenExpired) {
			// If renewal fails the flag stays set, so the next response tries again.
			mIsAccessTokenExpired = !renewAccessToken(mAccessToken);
			if (!mIsAccessTokenExpired) {
				result = upHttpClient.sendRequest(httpClient, request);
			}
		}
		return result;
	}

	private boolean renewAccessToken(String accessToken) {
		// Turns off the expiry check while onRenewAccessToken runs, so a renewal request made
		// through the same helper does not start another renewal.
		mDoesDetectAccessTokenExpired = false;
		boolean isSucc = onRenewAccessToken(accessToken);
		mDoesDetectAccessTokenExpired = true;
		return isSucc;
	}

	public String authorize() {
		String accessToken = onAuthorize();
		mAccessToken = accessToken;
		return accessToken;
	}
	
	public void unauthorize() {
		mAccessToken = null;
	}
}
