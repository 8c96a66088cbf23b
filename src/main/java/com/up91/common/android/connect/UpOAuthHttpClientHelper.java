/*
 * Routes request preparation and response handling through one OAuthBaseAdapter, set by init.
 */
package com.up91.common.android.connect;

/**
 * 支持OAuth的网络访问辅助类
 */
public abstract class UpOAuthHttpClientHelper extends UpHttpClientHelper {

	private OAuthBaseAdapter mOAuthAdapter;

	/**
	 * Replaces any earlier prepare and response listeners with the adapter.
	 */
	protected final void init(OAuthBaseAdapter oauthAdapter) {
		mOAuthAdapter = oauthAdapter;
		setOnPrepareRequestListener(oauthAdapter);
		setOnResponseEntityObtainedListener(oauthAdapter);
	}

	protected OAuthBaseAdapter getOAuthAdapter() {
		return mOAuthAdapter;
	}
}
