/*
 * Stores where the user last practised, such as the entry module, bank type, catalog, question,
 * paper and time, so it can be read back later. Every value goes through an SPrefHelper named from
 * the user id plus RecentRec, under a key prefixed with the current course id, so records stay
 * apart per user and per course. Each mark method writes one key, and the matching get method
 * reads it back.
 */
package com.up91.android.domain;

import com.google.gson.Gson;
import com.up91.common.android.App;
import com.up91.common.android.helper.SPrefHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 最近一次做题模式做题返回历史等记录
 * （每个用户都有多个）
 * 
 */
public class RecentRec {
    
    private static SPrefHelper getSp() {
        // A new helper is built on every call, so values go to the file of the user who is current
        // at that moment.
        return new SPrefHelper(App.getApplication(),
                User.getUser().getUserId() + "RecentRec");
    }
    
    private static String genKey(String keyword) {
        // Prefixes the current course id; for example, course 12 and QUIZ_ID give the key
        // 12QUIZ_ID.
        return Course.getCurrID() + keyword;
    }
    
    /**
     * Held in memory only until markRootCatalogName copies it to preferences, so
     * cacheRootCatalogName must run first.
     */
    private static String tempRootCatalogName;
    
    private static final String ROOT_CATALOG_NAME = "ROOT_CATALOG_NAME";
    
    /**
     * 缓存根目录名字
     */
    public static void cacheRootCatalogName(String name) {
        tempRootCatalogName = name;
    }
    
    
    /**
     * 记录最近一次做题的根路径名字
     */
    public static void markRootCatalogName() {
        // Null or empty names are skipped, leaving the previously saved name in place.
        if (StringUtils.isNotEmpty(tempRootCatalogName)) {
            getSp().put(genKey(ROOT_CATALOG_NAME), tempRootCatalogName);
        }
    }
    
    /**
     * 获取最近一次做题的根路径名字
     */
    public static String getRootCatalogName() {
        return getSp().getString(genKey(ROOT_CATALOG_NAME));
    }
    
    private static final String QUIZ_ENTRY = "QUIZ_ENTRY";
    /**
     * 记录最近一次做题的模块类型
     */
    public static void markQuizEntry(String quizEntryName) {
        getSp().put(genKey(QUIZ_ENTRY), quizEntryName);
    }
    
    /**
     * 获取最近一次做题的模块类型
     */
    public static String getQuizEntry() {
        return getSp().getString(genKey(QUIZ_ENTRY));
    }
    
    private static final String BANK_ID = "BANK_ID";
    /**
     * 记录最近一次做题的题库类型
     */
    public static void markBankType(ModuleType.BankType bankType) {
        // Stored as JSON and read back by getBankType with Gson, so changing BankType's fields
        // changes what older records parse to.
        getSp().put(genKey(BANK_ID), new Gson().toJson(bankType));
    }
    
    /**
     * 获取最近一次做题的题库类型
     */
    public static ModuleType.BankType getBankType() {
        return new Gson().fromJson(getSp().getString(genKey(BANK_ID)), ModuleType.BankType.class);
    }
    
    private static final String CATALOG_SCOPE = "CATALOG_SCOPE";
    /**
     * 记录最近做题的目录功能类型
     */
    public static void markCatalogScope(Catalog.CatalogScope catalogScope) {
        // Saved by enum constant name; getCatalogScope maps it back with valueOf, which throws
        // IllegalArgumentException if the constant is later renamed.
        getSp().put(genKey(CATALOG_SCOPE), catalogScope.name());
    }
    
    /**
     * 获取最近做题的目录功能类型
     */
    public static Catalog.CatalogScope getCatalogScope() {
        String catalogScopeName =  getSp().getString(genKey(CATALOG_SCOPE));
        // A null stored name yields null instead of an exception.
        return catalogScopeName != null ? Catalog.CatalogScope.valueOf(catalogScopeName)
                : null;
    }
    
    private static final String CATALOG_ID = "CATALOG_ID";
    /**
     * 记录最近做题时当前目录Id
     */
    public static void markCatalogId(int catalogId) {
        getSp().put(genKey(CATALOG_ID), catalogId);
    }
    
    /**
     * 获取最近做题时当前目录Id
     */
    public static int getCatalogId() {
        return getSp().getInt(genKey(CATALOG_ID));
    }
    
    private static final String QUIZ_ID = "QUIZ_ID";
    /**
     * 记录最近做题一小题序号
     */
    public static void markQuizId(int quizId) {
        getSp().put(genKey(QUIZ_ID), quizId);
    }
    
    /**
     * 获取最近做题一小题序号
     */
    public static int getQuizId() {
        return getSp().getInt(genKey(QUIZ_ID));
    }
    
    private static final String TIME = "TIME";
    /**
     * 记录最近一次做题时间
     */
    public static void markTime() {
        // Epoch milliseconds, read back as a long by getTime.
        getSp().put(genKey(TIME), System.currentTimeMillis());
    }
    
    /**
     * 获取最近一次做题时间
     */
    public static long getTime() {
        return getSp().getLong(genKey(TIME));
    }
    
    private static final String PARENT_CATALOG = "PARENT_CATALOG";
    /**
     * 记录做题时目录的上一级目录
     */
    public static void markParentCatalog(Catalog catalog) {
        getSp().put(genKey(PARENT_CATALOG), new Gson().toJson(catalog));
    }
    
    /**
     * 获取做题时目录的上一级目录
     */
    public static Catalog getParentCatalog() {
        String json = getSp().getString(genKey(PARENT_CATALOG));
        // Gson returns null when the stored JSON is null or empty.
        return new Gson().fromJson(json, Catalog.class);
    }
    
    private static final String CATALOG_LEVEL = "CATALOG_LEVEL";
    /**
     * 记录最近一次做题目录层次
     */
    public static void markCatalogLevel(int level) {
        getSp().put(genKey(CATALOG_LEVEL), level);
    }
    
    /**
     * 获取最近一次做题时目录层次
     */
    public static int getCatalogLevel() {
        return getSp().getInt(genKey(CATALOG_LEVEL));
    }
    
    private static final String PAPER_ID = "PAPER_ID";
    /**
     * 记录最近一次做试卷的Id
     */
    public static void markPaperId(int paperId) {
        getSp().put(genKey(PAPER_ID), paperId);
    }
    
    /**
     * 获取最近一次做试卷的Id
     */
    public static int getPaperId() {
        return getSp().getInt(genKey(PAPER_ID));
    }

    /**
     * 是否有最近一次做题记录
     */
    public static boolean hasRec() {
        // Both the bank type and the entry module must be stored for the current course; the
        // catalog, question and paper keys are not checked.
        return getSp().contains(genKey(BANK_ID))
                && getSp().contains(genKey(QUIZ_ENTRY));
    }
    
    private static SPrefHelper sp; // 当前用户的持久化数据
    
    /**
     * 重置离开作答状态
     */
    public static void resetUser() {
        sp = null;
    }
}
