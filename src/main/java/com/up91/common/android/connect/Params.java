/*
 * Ordered list of name-value pairs used as request parameters, encoded into a query string or a
 * form body.
 */
package com.up91.common.android.connect;

import android.text.TextUtils;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.protocol.HTTP;

import java.util.ArrayList;
import java.util.Iterator;

public class Params extends ArrayList<ParamsPair<String,?>>{
	
	private static final long serialVersionUID = -5300300632230989213L;

	/**
	 * Skips empty keys and null values silently and returns this for chaining; duplicate keys are
	 * kept.
	 */
	public <T> Params put(String key, T value) {
		if (!TextUtils.isEmpty(key) && value != null) {
			add(new ParamsPair<String, T>(key, value));
		}
		return this;
	}

	public String appendToUrl(String url) {
		// Always adds "?", so an empty Params gives a URL ending in "?". Names and values are
		// URL-encoded as UTF-8.
		return url + "?" + URLEncodedUtils.format(this, HTTP.UTF_8);
	}

	/**
	 * Unencoded form for display: put("a",1).put("b","x") gives "a=1&b=x"; substring drops the
	 * leading "&".
	 */
	@Override
	public String toString() {
		if (isEmpty()) {
			return "";
		} else {
			StringBuilder builder = new StringBuilder();
			Iterator<ParamsPair<String, ?>> iterator = iterator();
			while (iterator.hasNext()) {
				ParamsPair<String, ?> pair = iterator.next();
				builder.append("&").append(pair.getName()).append("=").append(pair.getValue());
			}
			return builder.toString().substring(1);
		}
	}
}
