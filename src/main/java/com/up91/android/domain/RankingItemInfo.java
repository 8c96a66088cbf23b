/*
 * Parses the ranking list for one mock paper, each entry a nickname with its score and time in
 * seconds, from a GET to PAPER_RANKING.
 */
package com.up91.android.domain;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.up91.android.connect.UPServer;
import com.up91.android.domain.config.Protocol.Commands;
import com.up91.android.domain.config.Protocol.Fields;
import com.up91.common.android.connect.Params;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 排行榜信息
 * 
 * 
 */
public class RankingItemInfo {

	@SerializedName("NickName")
	private String nickName;
	@SerializedName("CostSeconds")
	private int costSeconds;
	@SerializedName("Score")
	private float score;

	public String getNickName() {
		return nickName;
	}

	public int getCostSeconds() {
		return costSeconds;
	}

	public float getScore() {
		return score;
	}


    /**
     * 获取排行榜信息列表
     * @param paperId
     * @return
     */
	public static List<RankingItemInfo> load(int paperId) {

		Params params = new Params();
		// Sends PAPER_ID, the singular key, unlike the PAPER_IDS used by Paper.load.
		params.put(Fields.PAPER_ID, paperId);
		String json = UPServer.getServer().doGet(
				Commands.PAPER_RANKING, params);

		// The anonymous TypeToken keeps the List element type at runtime, so Gson builds
		// RankingItemInfo objects instead of generic maps.
		Type type = new TypeToken<List<RankingItemInfo>>() {
		}.getType();
		return new Gson().fromJson(json, type);
	}
}
