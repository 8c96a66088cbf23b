/*
 * Adds device and app details to each outgoing request and builds a signed URL for the
 * communication page. init reads the version code, the UMENG_CHANNEL meta-data value and the
 * device id into static fields. onHandleHeaderParams then writes those values, along with the
 * current course, network type and OS version, into one "ty-analytics" header. initCommunicateUrl
 * reuses the same static values. Until init runs they stay at 0 or null, and those defaults are
 * what get sent.
 */
package com.up91.android.connect;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.up91.android.domain.Course;
import com.up91.android.domain.User;
import com.up91.android.domain.config.Config;
import com.up91.android.domain.config.Protocol.Fields;
import com.up91.common.android.connect.NetUtil;
import com.up91.common.android.connect.Params;
import com.up91.common.android.connect.UpHttpClientHelper;
import com.up91.common.android.helper.MD5;

import org.apache.http.HttpRequest;

public class OnHandleHeaderParamsListenerImpl implements
		UpHttpClientHelper.OnHandleHeaderParamsListener {

	private static int sVersionCode;
	private static String sChannel;
	private static String sIMEI;
	private final static String OS_VERSION = "Android" + Build.VERSION.RELEASE;

	/**
	 * A missing package only prints the error, leaving version code and channel unset, but the
	 * device id is still read afterwards.
	 */
	public static void init(Context context) {
		try {
			PackageManager manager = context.getPackageManager();
			String packageName = context.getPackageName();
			PackageInfo info = manager.getPackageInfo(packageName, 0);
			sVersionCode = info.versionCode;

			ApplicationInfo app = manager.getApplicationInfo(packageName,
					PackageManager.GET_META_DATA);
			Bundle metaData = app.metaData;
			// Without meta-data the channel stays null and is sent as is.
			if (metaData != null) {
				sChannel = metaData.getString("UMENG_CHANNEL");
			}
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Needs the telephony service; the value read here is reused by every request and by the
		// URL signature.
		sIMEI = tm.getDeviceId();

	}

	@Override
	public void onHandleHeaderParams(HttpRequest request, Params headerParams) {
		// The current course id is read on each request, so a course switch takes effect on the
		// next call.
		headerParams.put(Fields.Header.PLAT_CODE, Config.ORIGIN);
		headerParams.put(Fields.Header.COURSE_ID, Course.getCurrID());
		headerParams.put(Fields.Header.VERSION_CODE, sVersionCode);
		headerParams.put(Fields.Header.CHANNEL, sChannel);
		// The network type is sent only when a connection type is known: WIFI gives 1, MOBILE
		// gives 2, and any other type gives 0.
		if (NetUtil.getCurrConnType() != null) {
			int netTypeCode = 0;
			switch (NetUtil.getCurrConnType()) {
			case WIFI:
				netTypeCode = 1;
				break;
			case MOBILE:
				netTypeCode = 2;
				break;
			}
			headerParams.put(Fields.Header.NET_TYPE, netTypeCode);
		}

		headerParams.put(Fields.Header.OS_VERSION, OS_VERSION);
		headerParams.put(Fields.Header.IMEI, sIMEI);
		headerParams.put(Fields.Header.APP_ID, Config.APP_ID);

		// All params are packed into one header through Params.toString, so its format is what the
		// server sees.
		request.setHeader("ty-analytics", headerParams.toString());

	}
	
    /**
     * 公共key，参与keycode的MD5计算
     */
    private static String sPageCommonKey="PAGE_COMMON_KEY_PLACEHOLDER";

    /**
     * 初始化交流Url
     */
    public static String initCommunicateUrl() {
        // The keycode input joins the same values as the query, without separators and followed by
        // the common key. The username is hashed raw but URL-encoded in the query, and the hash
        // changes if any value or its order changes.
        StringBuffer md5String = new StringBuffer();
        md5String.append(Config.PC).append(Config.QT).append(User.getUser().getUserName()).append(Config.APP_ID).append(Course.getCurrID()).append("android").append(Build.VERSION.RELEASE).append(sIMEI).append(sVersionCode).append(sPageCommonKey);
        StringBuffer stringBuilder = new StringBuffer();
        // The query's field order does not affect the keycode; only the order used in the MD5
        // input above does.
        stringBuilder.append(Config.COMMUNICATE_URI + "?")
                .append("pc=" + Config.PC)
                .append("&qt=" + Config.QT)
                .append("&account=" + Uri.encode(User.getUser().getUserName()))
                .append("&app=" + Config.APP_ID)
                .append("&c=" + Course.getCurrID())
                .append("&s=android")
                .append("&sv=" + Build.VERSION.RELEASE)
                .append("&i=" + sIMEI)
                .append("&v=" + sVersionCode)
                .append("&keycode=" + MD5.toMd5(md5String.toString()).toLowerCase());
        return stringBuilder.toString();
    }
}
