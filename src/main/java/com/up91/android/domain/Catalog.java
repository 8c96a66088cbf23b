/*
 * Models one catalog node of a question bank, with per-node counts parsed by Gson from the
 * server's short field names. Static methods fetch child nodes, node statistics and question-id
 * lists through the shared UPServer, and results depend on the current course and ModuleType bank.
 * Only the root list (parentId 0) is cached, in a two-level memory and disk cache keyed by course
 * and bank. The static sCurrScope is shared by every instance and decides both which count
 * getTotleCountByScope reports and which result mode the single-argument getQuizIdsByCatalogScope
 * requests.
 */
package com.up91.android.domain;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.up91.android.connect.UPServer;
import com.up91.android.domain.config.Config;
import com.up91.android.domain.config.Protocol.Commands;
import com.up91.android.domain.config.Protocol.Fields;
import com.up91.android.domain.util.ResultExtractor;
import com.up91.common.android.cache.CacheBuilder;
import com.up91.common.android.cache.ICache;
import com.up91.common.android.connect.Params;
import com.up91.common.android.exception.NullDataException;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class Catalog implements Serializable, Cloneable {

    /**
     * The declaration order sets each ordinal, which is the flag, the string form and the index
     * into names; reordering changes what is sent and shown.
     */
    public enum CatalogScope {
        ALL, NEW, DONE, RIGHT, WRONG;
        /**
         * 此处枚举对应的值应该从0依次增长
         */
        private static String[] names = new String[] {"全部", "未做", "已做", "对题",
                "错题"};

        /**
         * The string form is the ordinal, so WRONG gives "4".
         */
        public String toString() {
            return String.valueOf(ordinal());
        }

        public String getName() {
            return names[ordinal()];
        }

        // 枚举对应的flag取其序号
        public int getFlag() {
            return ordinal();
        }
    }

    private static final long serialVersionUID = 1L;

    @SerializedName("Id")
    private int id;

    @SerializedName("Title")
    private String name;

    @SerializedName("TC")
    private int totalCount;

    @SerializedName("DC")
    private int doneCount;

    @SerializedName("OC")
    private int objectiveCount;

    @SerializedName("DOC")
    private int doneObjectiveCount;

    @SerializedName("DOCC")
    private int doneObjectiveCorrectCount;

    @SerializedName("DSCC")
    private int doneSubjectiveCorrectCount;

    @SerializedName("HasChildren")
    private boolean hasChildren;

    /**
     * 当前做题的范围(全部、未做、已做、对题、错题)
     */
    public static CatalogScope sCurrScope = CatalogScope.NEW;

    private static final String CACHE_NAME = "RootCatalog";

    /**
     * 24 hours in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    private static final long DISK_EXPIRED_PREIOD = 24 * 60 * 60 * 1000;

    private static final ICache<String, List<Catalog>> sCache;
    static {
        // The memory level holds at most 5 lists, one per course and bank pair; disk entries
        // expire after the period above.
        sCache = new CacheBuilder<String, List<Catalog>>()
                .setCacheName(CACHE_NAME).setDiskPath(Config.CACHE_PATH)
                .setDiskExpiredPreiod(DISK_EXPIRED_PREIOD).setMemMaxSize(5)
                .setType(CacheBuilder.CacheType.DEFAULT_L2).create();
    }

    /**
     * Sent as the question count by every question-id query in this class except getFavorQuizIds.
     */
    private static final int MAX_QUESTION_COUNT = -1;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getDoneCount() {
        return doneCount;
    }

    /**
     * Derived counts: with total 50, done 20 and correct 12 objective plus 3 subjective, new is
     * 30, right is 15 and wrong is 5.
     */
    public int getNewCount() {
        return totalCount - doneCount;
    }

    public int getRightCount() {
        return doneObjectiveCorrectCount + doneSubjectiveCorrectCount;
    }

    public int getWrongCount() {
        return getDoneCount() - getRightCount();
    }

    public float getCorrectInPercent() {
        // Continuing that example, 15 * 100 / 20 gives 75.0; zero done returns 0 and so avoids
        // dividing by zero.
        return doneCount == 0 ? 0 : getRightCount() * 100f / doneCount;
    }

    @Deprecated
    public int getDoneObjectiveCorrectCount() {
        return doneObjectiveCorrectCount;
    }

    @Deprecated
    public int getDoneSubjectiveCorrectCount() {
        return doneSubjectiveCorrectCount;
    }

    public boolean hasChildren() {
        return hasChildren;
    }

    /**
     * 根据当前做题范围,得到结果
     */
    public int getTotleCountByScope() {
        // A scope outside the cases leaves 0, but every enum value is handled here.
        int totleCount = 0;
        switch (sCurrScope) {
            case DONE:
                totleCount = getDoneCount();
                break;
            case RIGHT:
                totleCount = getRightCount();
                break;
            case NEW:
                totleCount = getNewCount();
                break;
            case WRONG:
                totleCount = getWrongCount();
                break;
            case ALL:
                totleCount = getTotalCount();
                break;
        }
        return totleCount;
    }

    /**
     * 下载当前科目节点下指定数量的收藏题目id集合
     *
     * @param currId 节点id
     * @param count 数量
     */
    public static List<Integer> getFavorQuizIds(int currId, int count) {
        Params params = new Params();
        params.put(Fields.CATALOG_ID, currId);
        params.put(Fields.QUESTION_COUNT, count);
        String jsonStr = UPServer.getServer().doGet(
                Commands.GET_FAVOR_QUESTION_ID_BY_CATALOG, params);
        // Unlike the other id queries, this one sends no bank id or result mode, and it uses the
        // caller's count.
        return ResultExtractor.extractQuestionIds(jsonStr);
    }

    /**
     * 获取所有节点下的题目ID
     */
    public static List<Integer> getQuizIdsAll(final int catalogId) {

        Params params = new Params();
        params.put(Fields.CATALOG_ID, catalogId);
        params.put(Fields.BANK_ID, ModuleType.getCurrId());
        params.put(Fields.QUESTION_COUNT, MAX_QUESTION_COUNT);
        // Always requests the ALL scope, whatever sCurrScope holds.
        params.put(Fields.QUESTION_RESULT_MODE, CatalogScope.ALL);
        String jsonStr = UPServer.getServer().doGet(
                Commands.GET_QUESTION_IDS, params);
        return ResultExtractor.extractQuestionIds(jsonStr);
    }

    /**
     * 通过不同catalogId的Scope（即节点的结果集，结果可能是：错题、对题、未做、已做、全部）下的所有题目的QuizId集合
     */
    public static List<Integer> getQuizIdsByCatalogScope(final int catalogId) {

        Params params = new Params();
        params.put(Fields.CATALOG_ID, catalogId);
        params.put(Fields.BANK_ID, ModuleType.getCurrId());
        params.put(Fields.QUESTION_COUNT, MAX_QUESTION_COUNT);

        // Reads the shared static scope at call time, so a scope change made elsewhere alters what
        // this returns.
        params.put(Fields.QUESTION_RESULT_MODE, sCurrScope);

        String jsonStr = UPServer.getServer().doGet(
                Commands.GET_QUESTION_IDS, params);
        return ResultExtractor.extractQuestionIds(jsonStr);
    }

    /** 通过不同catalogId的Scope（即节点的结果集，结果可能是：错题、对题、未做、已做、全部） 下的所有题目的QuizId集合 */
    public static List<Integer> getQuizIdsByCatalogScope(int bankId,
                                                         int resultScope, int catalogId) {

        // Takes the bank and the scope as raw ints, so neither ModuleType nor sCurrScope is
        // consulted.
        Params params = new Params();
        params.put(Fields.BANK_ID, bankId);
        params.put(Fields.QUESTION_RESULT_MODE, resultScope);
        params.put(Fields.CATALOG_ID, catalogId);
        params.put(Fields.QUESTION_COUNT, MAX_QUESTION_COUNT);

        String jsonStr = UPServer.getServer().doGet(
                Commands.GET_QUESTION_IDS, params);

        return ResultExtractor.extractQuestionIds(jsonStr);

    }

    /**
     * 获取所有子节点
     */
    public static List<Catalog> list(int parentId) {
        List<Catalog> list;
        // Non-root lists are always fetched and returned as is, even when null or empty.
        if (parentId != 0) {
            list = listFromRemote(parentId);
        } else {
            list = sCache.get(genKey());
            if (list == null) {
                // An empty or null root list is never cached and fails with NullDataException, so
                // the next call asks the server again.
                list = listFromRemote(parentId);
                if (list != null && list.size() > 0) {
                    sCache.put(genKey(), list);
                } else {
                    throw new NullDataException();
                }
            }
        }
        return list;
    }

    private static String genKey() {
        // Course 3 and bank 7 give the key "3_7", so switching either one reads a different cache
        // entry.
        return Course.getCurrID() + "_" + ModuleType.getCurrId();
    }

    public static List<Catalog> listFromRemote(int parentId) {
        Params params = new Params();
        params.put(Fields.BANK_ID, ModuleType.getCurrId());
        params.put(Fields.CATALOG_ID, parentId);
        String json = UPServer.getServer().doGet(
                Commands.GET_CATALOG_LIST, params);
        Type type = new TypeToken<List<Catalog>>() {
        }.getType();
        // Gson fills the fields through their SerializedName keys; keys it does not know are
        // ignored.
        return new Gson().fromJson(json, type);
    }


    /**
     * 获取指定父节点下的所有节点的Statistics
     */
    public static Catalog loadStatistics(int parentId) {
        Params params = new Params();
        params.put(Fields.BANK_ID, ModuleType.getCurrId());
        params.put(Fields.CATALOG_ID, parentId);
        String json = UPServer.getServer().doGet(
                Commands.GET_CATALOG_STATISTICS, params);
        Gson gson = new Gson();
        // The response is parsed as a single Catalog rather than a list.
        Catalog catalog = gson.fromJson(json, Catalog.class);

        // 接口不返回Id字段
        catalog.id = parentId;
        return catalog;
    }

}
