/*
 * Loads per-catalog favorite counts from the server into this class through Gson. load is the
 * entry point, and it either returns a non-empty list or throws.
 */
package com.up91.android.domain;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.up91.android.connect.UPServer;
import com.up91.android.domain.config.Protocol.Commands;
import com.up91.common.android.exception.NullDataException;
import com.up91.common.android.exception.OperationFailException;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 收藏夹分类统计<br>
 * <br><b>培迭:</b>
 * 		<li><i>封装获取收藏夹列表<i> 
 *      <li><i>用于收藏夹题目获取。<i>
 */
public class FavorStatistics {

    /** 分类ID. */
    @SerializedName("CatalogId")
    private int id;

    /** 分类描述. */
    @SerializedName("CatalogTitle")
    private String title;
	
	@SerializedName("TotalCount")
	private int count;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

	public int getCount() {
		return count;
	}

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

	public void setCount(int count) {
		this.count = count;
	}

	public static List<FavorStatistics> load() {

        // Posted with no parameters.
        String json = UPServer.getServer().doPost(Commands.GET_FAVOR_STATISTICS, null);
        Type type = new TypeToken<List<FavorStatistics>>() {}.getType();
        List<FavorStatistics> statistics;
        try {
            // Any Gson failure is rethrown as OperationFailException carrying its message.
            statistics = new Gson().fromJson(json, type);
        } catch (Exception e) {
            throw new OperationFailException(e.getMessage());
        }

        // An empty body, for which Gson yields null, and an empty array both end in
        // NullDataException with the empty-favorites message.
        if (null == statistics || 0 == statistics.size())
            throw new NullDataException("您的收藏夹空空的哦，赶紧去收藏题目吧~");

        return statistics;
	}

}
