/*
 * Unwraps the server's JSON envelope for each response by its Code field. Code 0 returns the Data
 * string. Code 10000 tells the OAuth adapter that its token has expired. Any other code becomes a
 * BizException carrying the Message text. A body that is not JSON, or has no integer Code, is
 * reported as NetworkException.
 */
package com.up91.android.connect;

import com.up91.common.android.connect.UpHttpClientHelper;
import com.up91.common.android.exception.BizException;
import com.up91.common.android.exception.NetworkException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONException;
import org.json.JSONObject;

public class OnResponseEntityObtainedListenerOAuthImpl implements UpHttpClientHelper.OnResponseEntityObtainedListener {

	private static final int CODE_ACCESS_TOKEN_EXPIRED = 10000;
	private static final int CODE_ACCESS_TOKEN_IS_NULL = 10002;
	

	/**
	 * 正常情况返回值
	 */
	private static final int CODE_NORMAL = 0;

	private OAuthAdapter mOAuthAdapter;

	public void setOAuthAdapter(OAuthAdapter oAuthAdapter) {
		mOAuthAdapter = oAuthAdapter;
	}

	@Override
	public String onResponseEntityObtained(String responseEntity,
			UpHttpClientHelper upHttpClientHelper, HttpClient httpClient,
			HttpUriRequest httpRequest) {
		String result = null;
		try {
			JSONObject jObj = new JSONObject(responseEntity);
			// Without a Code the JSONException below turns the response into a NetworkException.
			final int code = jObj.getInt("Code");
			switch (code) {
			case CODE_NORMAL:// 0
				result = jObj.getString("Data");
				break;
			// Returns null after notifying, and does not notify at all if no adapter has been set
			// through setOAuthAdapter.
			case CODE_ACCESS_TOKEN_EXPIRED:/* 10000 */
				if (mOAuthAdapter != null) {
					mOAuthAdapter.notifyAccessTokenExpired();
				}
				break;
			// Any other code, including 10002, ends here; an absent Message gives an empty text.
			default:
				throw new BizException(jObj.optString("Message"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			throw new NetworkException();
		}
		return result;
	}

}
