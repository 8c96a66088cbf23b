/*
 * Version record that Gson parses from the check-update reply, with a date adapter for the time
 * field. checkLastestVersion fetches it using the app ID and origin, then compares its code with
 * the installed package's versionCode. It returns the record only when the server's code is
 * higher, and null otherwise.
 */
package com.nd.up91.common.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.up91.android.domain.config.Config;
import com.up91.common.android.connect.Params;
import com.up91.common.android.connect.UpHttpClientHelper;
import com.up91.common.android.exception.SysException;
import com.up91.common.android.json.MSStyleDateSeserializer;

import java.util.Date;
import java.util.List;

public class Version
{
	// 下载链接(Android)
	@SerializedName("Url")
	private List<String> downloadURL;

	// 版本号，如(1.0.0)
	@SerializedName("Version")
	private String versionName;
	
	// 版本号
	@SerializedName("Code")
	private int versionCode;

	// 版本更新内容
	@SerializedName("Explain")
	private String changelog;

	// 程序名称
	@SerializedName("Name")
	private String appName;

	// 版本发布时间
	@SerializedName("Time")
	private Date time;

	public String getDownloadURL()
	{
		// Only the first URL is used; an empty list throws IndexOutOfBoundsException.
		return downloadURL.get(0);
	}

	public String getVersionName()
	{
		return versionName;
	}

	public String getChangelog()
	{
		return changelog;
	}

	public String getAppName()
	{
		return appName;
	}

	public boolean isEnforced()
	{
		// A code whose last decimal digit is 1 marks a forced update: 231 is forced, while 230 and
		// 232 are not.
		return 1 == versionCode % 10;
	}

	public Date getTime()
	{
		return time;
	}

	/**
	 * 检查是否有最新版本
	 * 
	 * @param context
	 * @return 如果有，返回最新版本信息，如果没有，则返回null
	 */
	public static Version checkLastestVersion(Context context)
	{
		Version lastestVerMsg = null;
		try
		{
			lastestVerMsg = getLastestVersionInfo();
		} catch (Exception e)
		{
			// Any exception from the request or the JSON parse is rethrown wrapped in
			// SysException.
			throw new SysException("获取最新版本失败", e);
		}
		int currVersionCode = 0;
		try
		{
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			currVersionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e)
		{
			// If the package lookup fails, the current code stays 0, so any server version with a
			// positive code counts as newer.
			e.printStackTrace();
		}
		
		// 是否有新版本
		if (lastestVerMsg != null && (lastestVerMsg.versionCode > currVersionCode))
		{
			return lastestVerMsg;
		}
		return null;
	}

	/** 从服务器获取版本更新信息 */
	private static Version getLastestVersionInfo()
	{
		UpHttpClientHelper client = new UpHttpClientHelperImpl();
		final Params params = new Params();
		params.put(Protocol.Fields.APP_ID, Config.APP_ID);
		params.put(Protocol.Fields.SOURCE_TERMINAL, Config.ORIGIN);
		final String jstr = client.doGet(Protocol.Commands.CHECK_UPDATE, params);
		Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new MSStyleDateSeserializer()).create();
		// A null or empty reply makes Gson return null, which checkLastestVersion treats as no
		// update.
		return gson.fromJson(jstr, Version.class);
	}
}
