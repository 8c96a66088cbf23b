/*
 * Holds one page of the mock paper list returned by the server, with the total count, the papers
 * and the user's status on each. loadFromRemote sends the area, year, bank and paging filters and
 * remembers the parsed page in curPaperInfos. The static paperInfos list is a separate accumulator
 * that callers fill with addInfos and clear with resetPaperInfos.
 */
package com.up91.android.domain;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.up91.android.connect.UPServer;
import com.up91.android.domain.config.Protocol.Commands;
import com.up91.android.domain.config.Protocol.Fields;
import com.up91.common.android.connect.Params;
import com.up91.common.android.exception.NullDataException;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 模拟卷列表
 * 
 * 
 */
public class PaperInfos implements Serializable {
    private static final long serialVersionUID = 1L;

    // 卷的总和
	public static List<PaperInfos> paperInfos = new ArrayList<PaperInfos>();

	/** 未做 */
    public static final int USER_STATE_UNDONE = 0;
    /** 在做 */
    public static final int USER_STATE_DOING = 1;
    /** 已完成 */
    public static final int USER_STATE_FINISH = 2;
    
    /**
     * The last page parsed by loadFromRemote; it keeps the previous call's page if parsing throws.
     */
    private static PaperInfos curPaperInfos;
    
    /**
     * Pairs a paper id with the user's status for it; the USER_STATE constants above use the same
     * numbers 0, 1 and 2 as Paper.Status.
     */
    public static class UserStatus implements Serializable {
        /** serialVersionUID */
        private static final long serialVersionUID = 1L;
        
        @SerializedName("PaperId")
        private int paperId;
        @SerializedName("Status")
        private int status;
        
        public UserStatus(int paperId, int status) {
            this.paperId = paperId;
            this.status = status;
        }
        public int getStatus() {
            return status;
        }
        
        public int getPaperId() {
            return paperId;
        }
        
        public void setStatus(int status) {
            this.status = status;
        }
    }
    
    @SerializedName("TotalCount")
    private int totalCount;
    @SerializedName("Items")
    private List<Paper> items;
    @SerializedName("UserStatus")
    private List<UserStatus> userStatus;

    
    public static void resetPaperInfos(){
        // Replaces the list rather than clearing it, so a reference obtained earlier keeps the old
        // pages.
        paperInfos = new ArrayList<PaperInfos>();
    }
    
    public static void addInfos(PaperInfos paperInfo) {
    	paperInfos.add(paperInfo);
    }
    
    /**
     * 加载模拟卷列表信息
     * @param areaId
     * @param year
     * @param bankId
     * @param pageIndex
     * @param pageSize
     * @return
     */
    public static PaperInfos load(int areaId, int year, int bankId,
            int pageIndex, int pageSize) {
    	return loadFromRemote(areaId, year, bankId, pageIndex, pageSize);
    }
    /**
     * 获取模拟卷目录数据
     * @param areaId
     * @param year
     * @param bankId
     * @param pageIndex
     * @param pageSize
     * @return
     */
	private static PaperInfos loadFromRemote(int areaId, int year, int bankId,
			int pageIndex, int pageSize) {
		
		Params params = new Params();
        params.put(Fields.PAPER_FILTER_AREAID, areaId);
        params.put(Fields.PAPER_FILTER_YEAR, year);
        params.put(Fields.PAPER_FILTER_BANKID, bankId);
        params.put(Fields.PAPER_FILTER_PAGEINDEX, pageIndex);
        params.put(Fields.PAPER_FILTER_PAGESIEZE, pageSize);
		// The extra null argument selects a different doGet overload from the one the other domain
		// loaders use.
		String result = UPServer.getServer().doGet(Commands.GET_PAPER_LIST, params, null);
		
		try {
			Type type = new TypeToken<PaperInfos>(){}.getType();
			PaperInfos paperInfos = new Gson().fromJson(result, type);
			curPaperInfos = paperInfos;
			
			return paperInfos;
		}
		catch (Exception e) {
			e.printStackTrace();
			// Any parse failure is logged and reported as NullDataException. A null or empty reply
			// instead parses to null without throwing, so the method returns null and
			// curPaperInfos becomes null.
			throw new NullDataException();
		}
	}
	
	public static PaperInfos getCurPaperInfos() {
	    return curPaperInfos;
	}

	public List<Paper> getItems() {
		return items;
	}

	public List<UserStatus> getUserStatus() {
		return userStatus;
	}
	
	public int getTotalCount() {
		return totalCount;
	}
}
