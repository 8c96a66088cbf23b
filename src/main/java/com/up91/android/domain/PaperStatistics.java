/*
 * Carries a user's result on one mock paper next to the figures for everyone who took it, plus a
 * per-catalog breakdown in CatalogStat. load fetches it by posting the paper id to
 * PAPER_STATISTICS, while Paper.commit returns the same type after a hand-in. Fields are filled
 * from the server's JSON keys, and setUserCostSeconds is the one setter.
 */
package com.up91.android.domain;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.up91.android.connect.UPServer;
import com.up91.android.domain.config.Protocol.Commands;
import com.up91.android.domain.config.Protocol.Fields;
import com.up91.common.android.connect.Params;

import java.io.Serializable;
import java.util.List;

/**
 * 试卷统计数据
 * 
 */
public class PaperStatistics implements Serializable {
	private static final long serialVersionUID = 1L;
	
    /**
     * Each entry pairs the user's score, answer counts and rates for one catalog with the totals
     * and averages for that catalog.
     */
    public class CatalogStat implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("CatalogId")
        private int catalogId;
        @SerializedName("CatalogTitle")
        private String catalogTitle;
        @SerializedName("UserAnswerScore")
        private float userAnswerScore;
        @SerializedName("TotalAnswerScore")
        private float totalAnswerScore;
        @SerializedName("TotalSubQuestionCount")
        private int totalSubQuestionCount;
        @SerializedName("UserSubAnswerCount")
        private int userSubAnswerCount;
        @SerializedName("UserCorrectCount")
        private int userCorrectCount;
        @SerializedName("TotalScore")
        private float totalScore;
        @SerializedName("TotalCorrectCount")
        private int totalCorrectCount;
        /**
         * Rates are stored as the server sends them; nothing here computes them from the counts
         * above.
         */
        @SerializedName("UserScoreRate")
        private float userScoreRate;
        @SerializedName("UserCorrectRate")
        private float userCorrectRate;
        @SerializedName("AverageScoreRate")
        private float averageScoreRate;
        @SerializedName("AverageCorrectRate")
        private float averageCorrectRate;

        public int getCatalogId() {
            return catalogId;
        }

        public String getCatalogTitle() {
            return catalogTitle;
        }

        public float getUserAnswerScore() {
            return userAnswerScore;
        }

        public float getTotalAnswerScore() {
            return totalAnswerScore;
        }

        public int getTotalSubQuestionCount() {
            return totalSubQuestionCount;
        }

        public int getUserSubAnswerCount() {
            return userSubAnswerCount;
        }

        public int getUserCorrectCount() {
            return userCorrectCount;
        }

        public float getTotalScore() {
            return totalScore;
        }

        public int getTotalCorrectCount() {
            return totalCorrectCount;
        }

        public float getUserScoreRate() {
            return userScoreRate;
        }

        public float getUserCorrectRate() {
            return userCorrectRate;
        }

        public float getAverageScoreRate() {
            return averageScoreRate;
        }

        public float getAverageCorrectRate() {
            return averageCorrectRate;
        }
    }

    /**
     * The JSON keys here differ from Paper's, for example PaperId instead of Id, so each
     * annotation must match this reply.
     */
    @SerializedName("PaperId")
	private int paperId;
	@SerializedName("JoinedCount")
	private int joinedCount;
	@SerializedName("AvgScore")
	private float avgScore;
	@SerializedName("AvgCostSeconds")
	private int avgCostSeconds;
	@SerializedName("UserPosition")
	private int userPosition;
	/**
	 * UserScore is a float, matching Paper's TotalScore, so fractional scores survive parsing.
	 */
	@SerializedName("UserScore")
	private float userScore;
	@SerializedName("UserCostSeconds")
	private int userCostSeconds;
	/**
	 * May be null if the reply has no CatalogStats key, since Gson leaves missing fields unset.
	 */
	@SerializedName("CatalogStats")
	private List<CatalogStat> catalogStats;
	
	public List<CatalogStat> getCatalogStats() {
	    return catalogStats;
	}

	public int getPaperId() {
		return paperId;
	}

	public int getJoinedCount() {
		return joinedCount;
	}

	public float getAvgScore() {
		return avgScore;
	}

	public int getAvgCostSeconds() {
		return avgCostSeconds;
	}

	public int getUserPosition() {
		return userPosition;
	}

	public float getUserScore() {
		return userScore;
	}

	public int getUserCostSeconds() {
		return userCostSeconds;
	}
	
	/**
	 * Lets a caller overwrite the server's time locally; nothing in this class sends the change
	 * back.
	 */
	public void setUserCostSeconds(int userCostSeconds) {
	    this.userCostSeconds = userCostSeconds;
	}
	
    /**
     * 加载模拟卷统计数据
     * 
     * @param paperId
     * @return
     */
	public static PaperStatistics load(int paperId) {
		Params params = new Params();
		// The request key is PAPER_IDS, as in Paper.load, whereas commit sends PAPER_ID.
		params.put(Fields.PAPER_IDS, paperId);
		String result = UPServer.getServer().doPost(
				Commands.PAPER_STATISTICS, params);
		
		// The reply is an array and its first element is returned, so it must not be empty.
		PaperStatistics[] pss = new Gson().fromJson(result, 
			    PaperStatistics[].class);
		return pss[0];
	}
}
