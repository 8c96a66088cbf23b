/*
 * Detects the device's network state through ConnectivityManager and caches the connection type
 * and APN in static fields. setCurrConnectionType and setCurrAPNType must be called with a Context
 * to refresh those fields; the getters only return the cached values, and UpHttpClientHelper reads
 * getCurrAPN to choose a proxy. isNetworkAvailable queries the system afresh on each call.
 */
package com.up91.common.android.connect;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public final class NetUtil {

    private static APNType currAPN = APNType.NONE;
    /**
     * Stays null until setCurrConnectionType has run once.
     */
    private static ConnectionType currConnType = null;

    /**
     * Wi-Fi is tested before mobile, and both tests look only at the active network.
     */
    public static void setCurrConnectionType(Context context) {
        if (isWifi(context)) {
            currConnType = ConnectionType.WIFI;
        } else if (isMobile(context)) {
            currConnType = ConnectionType.MOBILE;
        } else {
            currConnType = ConnectionType.NONE;
        }
        Log.i("INIT", "currConnType=" + (currConnType != null ? currConnType.name() : null));
    }

    /**
     * If the connectivity service is unavailable, the previous APN is kept. An active Wi-Fi
     * network forces NONE even when the mobile network reports an APN.
     */
    public static void setCurrAPNType(Context context) {
        ConnectivityManager conManager = (ConnectivityManager) context.
                getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conManager != null) {
            NetworkInfo info = conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            String apn = null;
            if (info != null) {
                apn = info.getExtraInfo();
            }
            if (apn == null || isWifi(context)) {
                currAPN = APNType.NONE;
            } else {
                // Lowercased because APNType matches its lowercase names exactly; an unknown name
                // gives NONE.
                currAPN = APNType.getTypeByName(apn.toLowerCase());
            }
            Log.i("INIT", "currAPN=" + currAPN.name());
        }
    }

    public static APNType getCurrAPN() {
        return currAPN;
    }

    public static ConnectionType getCurrConnType() {
        return currConnType;
    }

    /**
     * 当前活动网络是否为WiFi
     *
     * @param context
     * @return
     */
    private static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.
                getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            return ni != null && ("WIFI").equalsIgnoreCase(ni.getTypeName());
        }
        return false;
    }

    private static boolean isMobile(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.
                getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            return ni != null && ("MOBILE").equalsIgnoreCase(ni.getTypeName());
        }
        return false;
    }

    /**
     * 设备的网络连接是否可用
     *
     * @param context
     * @return
     */
    public static boolean isNetworkAvailable(Context context) {
        // True if any known network is CONNECTED, not only the active one; false when the service
        // or the list is null.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] infos = connectivity.getAllNetworkInfo();
            if (infos != null) {
                for (NetworkInfo info : infos) {
                    if (NetworkInfo.State.CONNECTED == info.getState()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
