/*
 * Gets and renews OAuth access tokens for the base adapter with a password grant, using the
 * username and password held in this object. onAuthorize posts client id, secret, grant type and
 * the credentials to the access-token command and returns the access_token field.
 * onRenewAccessToken posts to the renew command and returns the response's Result flag. Both
 * requests carry login-category header params whose value is the current username, so a change
 * made through the setters applies only to later requests.
 */
package com.up91.android.connect;

import android.text.TextUtils;

import com.up91.android.domain.config.Config;
import com.up91.android.domain.config.Protocol.Commands;
import com.up91.android.domain.config.Protocol.Fields;
import com.up91.common.android.connect.OAuthBaseAdapter;
import com.up91.common.android.connect.Params;
import com.up91.common.android.connect.UpHttpClientHelper;
import com.up91.common.android.connect.Verb;
import com.up91.common.android.exception.NullDataException;

import org.json.JSONException;
import org.json.JSONObject;

public class OAuthAdapter extends OAuthBaseAdapter {
	private String mUsername, mPassword;

	public OAuthAdapter(UpHttpClientHelper upHttpClientHelper,
			String username, String password) {
		super(upHttpClientHelper);
		mUsername = username;
		mPassword = password;
	}

	public void setUsername(String username) {
		mUsername = username;
	}

	public void setPassword(String password) {
		mPassword = password;
	}

	@Override
	protected String getAccessTokenFieldName() {
		return Fields.ACCESS_TOKEN;
	}

	@Override
	protected String onAuthorize() {
		// Stays null if the body is not JSON or lacks access_token, which sends control to the
		// NullDataException below.
		String accessToken=null;
		Params params = new Params();
		params.put(Fields.CLIENT_ID, 1);
		params.put(Fields.CLIENT_SECRET, Config.CONSUMER_SECRET);
		params.put(Fields.GRANT_TYPE, "password");
		params.put(Fields.OAUTH_USER_NAME, mUsername);
		params.put(Fields.OAUTH_PASSWORD, mPassword);
		
		Params headerParams = new Params();
		// Action login marks a first sign-in; the renewal request below sends action continue for
		// the same category.
		headerParams.put(Fields.Header.CATEGORY, HeaderParams.Category.login);
		headerParams.put(Fields.Header.ACTION, HeaderParams.Action.login);
		headerParams.put(Fields.Header.VALUE,mUsername);

		String json = getUpHttpClientHelper().doRequest(Verb.POST,
				Config.RAW_API + Commands.GET_ACCESS_TOKEN, params, headerParams);

		try {
			JSONObject obj = new JSONObject(json);
			accessToken = obj.getString("access_token");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Empty and missing tokens are handled alike: the JSON error is only printed, so callers
		// see NullDataException, not JSONException.
		if(TextUtils.isEmpty(accessToken)){
			throw new NullDataException();
		}
		return accessToken;
	}

	@Override
	protected boolean onRenewAccessToken(String accessToken) {
		boolean isSucc = false;
		Params headerParams = new Params();
		headerParams.put(Fields.Header.CATEGORY, HeaderParams.Category.login);
		headerParams.put(Fields.Header.ACTION, HeaderParams.Action._continue);
		headerParams.put(Fields.Header.VALUE,mUsername);
		
		// No body params are passed; the request carries only the header params built above.
		String json = getUpHttpClientHelper().doRequest(Verb.POST,
				Config.RAW_API + Commands.RENEW_ACCESS_TOKEN, null, headerParams);
		
		// Any failure, such as a non-JSON body or a missing or non-boolean Result, is caught and
		// leaves the result false.
		try {
			JSONObject obj = new JSONObject(json);
			isSucc = obj.getBoolean("Result");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSucc;
	}

}
