/*
 * Fetches the site-wide resource package, a title with its courses, from the server as JSON and
 * keeps it in a two-level memory and disk cache. load is the entry point: it returns the copy
 * cached under the fixed key "package", or on a miss it calls loadFromRemote and caches the
 * result.
 */
package com.up91.android.domain;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.up91.android.connect.UPServer;
import com.up91.android.domain.config.Config;
import com.up91.android.domain.config.Protocol.Commands;
import com.up91.android.domain.config.Protocol.Fields;
import com.up91.common.android.cache.CacheBuilder;
import com.up91.common.android.cache.ICache;
import com.up91.common.android.connect.Params;
import com.up91.common.android.exception.OperationFailException;

import java.io.Serializable;
import java.util.List;

/**
 * 全站资源包
 * 
 */
public class Package implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("id")
	private int id;
	@SerializedName("Title")
	private String title;
	@SerializedName("Courses")
	private List<Course> courses;
	@SerializedName("CreateTime")
	private String createTime;

	// 定义缓存
	private static final String CACHE_NAME = "Package";
	/**
	 * Built once when the class is loaded, with its disk files under Config.CACHE_PATH.
	 */
	private static final ICache<String, Package> sCache;
	static {
		sCache = new CacheBuilder<String, Package>().setCacheName(CACHE_NAME).setDiskPath(Config.CACHE_PATH)
				.setMemMaxSize(1).setType(CacheBuilder.CacheType.DEFAULT_L2)
				.create();
	}
	
	public int getId() {
		return id;
	}
	public String getTitle() {
		return title;
	}
	public List<Course> getCourses() {
		return courses;
	}
	public String getCreateTime() {
		return createTime;
	}
	
	public static Package loadFromRemote() {
		Params params = new Params();
		params.put(Fields.PACKAGE_ID, Config.getId());
		String result = UPServer.getServer().doPost(Commands.GET_COURSEPACKAGE, params);
		TypeToken<Package> typeToken = new TypeToken<Package>(){};
		// A null or empty response makes Gson return null, which load turns into an exception.
		return new Gson().fromJson(result, typeToken.getType());
	}
	
	public static Package load() {
		Package lp = sCache.get("package");
		if (lp == null) {
			lp = loadFromRemote();
			if (lp != null) {
				sCache.put("package", lp);
			} else {
				// Failures are not cached, so the next load call tries the server again.
				throw new OperationFailException();
			}
		}
		return lp;
	}
}
