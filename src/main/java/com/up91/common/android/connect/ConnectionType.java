/*
 * Kind of active network recorded by NetUtil.setCurrConnectionType.
 */
package com.up91.common.android.connect;

public enum ConnectionType {

    WIFI,
    MOBILE,
    NONE;
}
