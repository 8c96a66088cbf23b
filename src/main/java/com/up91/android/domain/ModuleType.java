/*
 * Describes the question-bank modules a course offers, as Gson reads them from the server: a type
 * code, its banks, and year and area filters. The module list for the current course sits in a
 * two-level cache keyed by Course.getCurrID(). loadFromRemote fills it through ensureModuleTypes,
 * which loadModuleTypes, loadPaperExamModuleType and loadPracitice each call first. The static
 * curBankType holds the selected bank for the whole process and must be set before getCurrId.
 * generateKey builds per-user, per-course keys.
 */
package com.up91.android.domain;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.up91.android.connect.HeaderParams;
import com.up91.android.connect.UPServer;
import com.up91.android.domain.config.Config;
import com.up91.android.domain.config.Protocol.Commands;
import com.up91.android.domain.config.Protocol.Fields;
import com.up91.common.android.cache.CacheBuilder;
import com.up91.common.android.cache.ICache;
import com.up91.common.android.connect.Params;
import com.up91.common.android.exception.NullDataException;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class ModuleType implements Serializable {

    /**
     * Compared with TypeKind codes: 0 is special training, 1 is full paper, and anything else is
     * unknown.
     */
    @SerializedName("Type")
    int type;

    @SerializedName("Banks")
    List<BankType> bankTypes;

    @SerializedName("FilterYear")
    List<Integer> filterYears;

    @SerializedName("FilterArea")
    List<AreaType> filterAreasTypes;

    public List<Integer> getFilterYears() {
        return filterYears;
    }

    public List<AreaType> getFilterAreasTypes() {
        return filterAreasTypes;
    }

    /**
     * A non-static inner class, so each instance belongs to an enclosing ModuleType.
     */
    public class AreaType implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("Id")
        int areaId;

        @SerializedName("Name")
        String areaName;

        public AreaType(int areaId, String areaName) {
            this.areaId = areaId;
            this.areaName = areaName;
        }

        public String getAreaName() {
            return areaName;
        }

        public int getAreaId() {
            return areaId;
        }
    }

    public class BankType implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("Id")
        private int code;

        @SerializedName("Title")
        private String title;

        public BankType(int code, String title) {
            this.code = code;
            this.title = title;
        }

        public int getCode() {
            return code;
        }

        public String getTitle() {
            return title;
        }

    }

    public List<BankType> getBankTypes() {
        return bankTypes;
    }

    private static final long serialVersionUID = 1L;

    /** 只有专项练习 */
    public static final int IS_SPEC_TRAIN = -3;
    /** 只有整卷作答 */
    public static final int IS_PAPER      = -2;
    /** 都有 */
    public static final int IS_BOTH       = -1;
    /** 未知类型 */
    public static final int ERROR         =  0;

	/**
	 * 1000*60*60*24 = 86,400,000 ms, one day, applied to the disk layer. The memory layer is
	 * capped at 100 entries.
	 */
	private static final long DEFAULT_EXPIRE_TIME = 1000 * 60 * 60 * 24;// 默认缓存时间：一天
	private static final String CACHE_NAME = "ModuleType";

	/**
	 * Public and static, so it is shared by every caller, and both setCurBankType and direct
	 * assignment change it.
	 */
	public static BankType curBankType;

	private static final ICache<Integer, List<ModuleType>> sCache = new CacheBuilder<Integer, List<ModuleType>>()
			.setCacheName(CACHE_NAME).setDiskPath(Config.CACHE_PATH)
			.setMemMaxSize(100)
			.setType(CacheBuilder.CacheType.DEFAULT_L2)
			.setDiskExpiredPreiod(DEFAULT_EXPIRE_TIME).create();
	
	enum TypeKind {
		UNKNOWN(-1, "未知类型"), // 未知
		SPEC_TRAIN(0, "专项练习"), // 专项练习-0
		PAPER(1, "整卷作答"); // 整卷作答-1

		public int typeCode;
		public String info;

		TypeKind(int type, String info) {
			this.typeCode = type;
			this.info = info;
		}

		/**
		 * 根据类型码查找类型，找不到时为UNKNOWN
		 */
		public static TypeKind getType(int type) {
			// Unmatched codes, for example 5, return UNKNOWN rather than null.
			for (TypeKind t : TypeKind.values()) {
				if (t.typeCode == type)
					return t;
			}
			return UNKNOWN;
		}

		/*
		 * get type code
		 */
		public int getTypeCode() {
			return this.typeCode;
		}
	}

	/**
	 * 确认当前题库类型，包括自带课程
	 * 
	 * @param isDirectlyLoadFromReomote
	 *            - 是否跳过缓存，直接从服务端加载
	 * @throws NullDataException
	 *             - 数据异常
	 */
	public static List<ModuleType> ensureModuleTypes(
			boolean isDirectlyLoadFromReomote) {
		List<ModuleType> types = null;
		if (!isDirectlyLoadFromReomote) {
			// Read per course id, so after a course switch a different entry is read.
			types = sCache.get(Course.getCurrID());
		}

		if (null == types) {
			// Reached when the cache is bypassed or misses. A null or empty reply throws
			// NullDataException and is not cached, so the next call asks the server again.
			types = loadFromRemote();
			if (null == types || types.size() <= 0)
				throw new NullDataException();
			sCache.put(Course.getCurrID(), types);
		}

		return types;
	}

	/**
	 * 用以双向判断，加载特训和整卷的题库模块<br>
	 * 该方法的作用是确保，只有特训时，请使用特训的接口；只有整卷时，请使用整卷的接口。
	 * 
	 * @return IS_BOTH、IS_SPEC_TRAIN、IS_PAPER 或 ERROR
	 * 
	 * @throws NullDataException
	 *             - 当题库模块为空时
	 */
	public static int loadModuleTypes() {
		List<ModuleType> moduleTypes = ensureModuleTypes(false);
		boolean specTrain = false;
		boolean paper = false;

		for (ModuleType type : moduleTypes) {
			// Any unknown code makes the whole result ERROR at once. Example: codes [0,1] give
			// IS_BOTH, [1] gives IS_PAPER and [0,9] gives ERROR.
			switch (TypeKind.getType(type.type)) {
			case UNKNOWN:
				return ERROR;
			case SPEC_TRAIN:
				specTrain = true;
				break;
			case PAPER:
				paper = true;
				break;
			}
		}
		if (specTrain && paper)
			return IS_BOTH;
		else if (specTrain)
			return IS_SPEC_TRAIN;
		else if (paper)
			return IS_PAPER;
		else
			return ERROR;
	}

	private static List<ModuleType> loadFromRemote() {
		String json;
        Params headerParams =new Params();
        headerParams.put(Fields.Header.CATEGORY, HeaderParams.Category.course);
        headerParams.put(Fields.Header.ACTION, HeaderParams.Action.use);
        headerParams.put(Fields.Header.VALUE, Course.getCurrID());
        // A GET with no body parameters. The current course id travels as the header value with
        // category course and action use.
        json = UPServer.getServer().doGet(Commands.GET_BANK_TYPE, null,headerParams);

		try {
			TypeToken<List<ModuleType>> token = new TypeToken<List<ModuleType>>() {
			};
			Gson gson = new Gson();
			return gson.fromJson(json, token.getType());
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse failure becomes NullDataException. A null result from an empty body passes
			// through, and ensureModuleTypes turns it into NullDataException.
			throw new NullDataException();
		}
	}

	/**
	 * get current paper-exam moduleType
	 * 
	 * @return the paper-exam moduleType, or null
	 */
	public static ModuleType loadPaperExamModuleType() {
		List<ModuleType> moduleTypes = ensureModuleTypes(false);
		ModuleType moduleType = null;
		for (ModuleType type : moduleTypes) {
			// There is no break, so if several entries are papers the last one wins; the result is
			// null when none matches.
			if (TypeKind.PAPER.getTypeCode() == type.type) {
				moduleType = type;
			}
		}

		return moduleType;
	}

	/**
	 * get Practice lists
	 * 
	 * @return the practice bank types, or null
	 */
	public static List<BankType> loadPracitice() {
		List<ModuleType> moduleTypes = ensureModuleTypes(false);
		List<BankType> typeLists = null;
		for (ModuleType type : moduleTypes) {
			// Same last-match rule; returns that entry's bank list, which may be null.
			if (TypeKind.SPEC_TRAIN.getTypeCode() == type.type) {
				typeLists = type.bankTypes;
			}
		}

		return typeLists;
	}

	/**
	 * get current bankType
	 */
	public static BankType getCurBankType() {
		return curBankType;
	}

	/**
	 * set current bankType
	 */
	public static void setCurBankType(BankType bankType) {
		curBankType = bankType;
	}

	/**
	 * get current bankType id
	 */
	public static int getCurrId() {
		// Throws NullPointerException unless setCurBankType has first been given a non-null bank.
		return curBankType.getCode();
	}

	/**
	 * 生成KEY：base_用户ID_课程ID
	 */
	public static String generateKey(String base) {
		// Example: base "note" with user 12 and course 34 gives "note_12_34". The course part
		// comes from getCurrID, so in packet builds it follows the saved course.
		return base + "_" + User.getUser().getUserId() + "_" + Course.getCurrID();
	}
}
