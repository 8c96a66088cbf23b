package com.nd.up91.common;

/**
 * 友盟统计注册的事件Key
 *
 */
public interface UMengConst
{
    /**
     * 游客启动页 点击单科进入
     */
    public static final String GUEST_BOOT_COURSE="GUEST_BOOT_COURSE";
    /**
     * 游客启动页 点击套餐进入
     */
    public static final String GUEST_BOOT_PACKAGE="GUEST_BOOT_PACKAGE";

    /**
     * Each value equals its constant name. Changing a value reports a new event key rather than
     * renaming the old one.
     */
    public static final String USER_MAIN_CONTINUE="USER_MAIN_CONTINUE";

    /**
     * 用户启动页 点击单科进入
     */
    public static final String USER_BOOT_COURSE="USER_BOOT_COURSE";

    /**
     * 用户启动页 点击套餐进入
     */
    public static final String USER_BOOT_PACKAGE="USER_BOOT_PACKAGE";


    /**
     * 用户主页 选择继续 的科目
     */
    public static final String USER_SELECT_BEGIN="USER_SELECT_BEGIN";
    /**
     * 用户主页 切换科目 的科目
     */
    public static final String USER_SELECT_SWITCH="USER_SELECT_SWITCH";
}
