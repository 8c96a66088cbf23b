/*
 * Singleton HTTP client for the app's API, built on the OAuth helper. The constructor installs the
 * analytics-header listener and the envelope-unwrapping listener and sets a 15-second connect
 * timeout. authorize creates an OAuthAdapter for the given credentials and links it to the
 * response listener, so expired-token codes reach it. It then hands the adapter to the base class
 * and runs its authorization.
 */
package com.up91.android.connect;

import com.up91.android.domain.Course;
import com.up91.android.domain.config.Config;
import com.up91.android.domain.quiz.UpImageClientHelper;
import com.up91.common.android.connect.OAuthBaseAdapter;
import com.up91.common.android.connect.UpOAuthHttpClientHelper;

public class UPServer extends UpOAuthHttpClientHelper {
	private static UPServer sUPServer;

	private OnHandleHeaderParamsListenerImpl mOnHandleHeaderParamsListenerImpl;
	private OnResponseEntityObtainedListenerOAuthImpl mOnResponseEntityObtainedListenerImpl;

	public static void init() {
		// The image client, so that Quiz can download a paper's images through it.
		sUPServer = new UpImageClientHelper() {};
	}

	public static UPServer getServer() {
		return sUPServer;
	}

	/**
	 * Each instance gets its own listener pair; the response listener's adapter is set only by
	 * authorize.
	 */
	public UPServer() {
		mOnHandleHeaderParamsListenerImpl = new OnHandleHeaderParamsListenerImpl();
		mOnResponseEntityObtainedListenerImpl = new OnResponseEntityObtainedListenerOAuthImpl();

		setOnHandleHeaderParamsListener(mOnHandleHeaderParamsListenerImpl);
		setOnResponseEntityObtainedListener(mOnResponseEntityObtainedListenerImpl);

		setDefaultConnTimeout(15000);
	}

	@Override
	protected String getApiUrl(String command) {
		// The command is a format string filled with the current course id. Commands with no
		// format specifier pass through unchanged, because String.format ignores extra arguments.
		return Config.API_URL + String.format(command, Course.getCurrID());
	}

	public String authorize(String username, String password) {
		OAuthAdapter oAuthAdapter = new OAuthAdapter(this, username, password);
		// Linked before init and authorize so that expired-token codes seen during authorization
		// already reach this adapter.
		mOnResponseEntityObtainedListenerImpl.setOAuthAdapter(oAuthAdapter);
		init(oAuthAdapter);
		return getOAuthAdapter().authorize();
	}

	public void unauthorize() {
		OAuthBaseAdapter oAuthAdapter = getOAuthAdapter();
		if (oAuthAdapter != null)
			oAuthAdapter.unauthorize();
	}
}
