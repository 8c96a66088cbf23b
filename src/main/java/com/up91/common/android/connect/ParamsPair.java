/*
 * Name-value pair whose value is stored as its String.valueOf text.
 */
package com.up91.common.android.connect;

import org.apache.http.message.BasicNameValuePair;

public class ParamsPair<String, T> extends BasicNameValuePair {

	public ParamsPair(java.lang.String name, T value) {
		super(name, java.lang.String.valueOf(value));
	}
}
