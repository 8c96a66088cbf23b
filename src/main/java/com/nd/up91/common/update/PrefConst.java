/*
 * Preference file and key names under which AppUpdateHelper stores the last update-check time, in
 * milliseconds.
 */
package com.nd.up91.common.update;

public class PrefConst
{
    public static final class FileName
    {
        /** 更新信息 */
        public static final String UPDATE_INFO = "UPDATE_INFO";
    }

    public static final class Key
    {
        /** 最近更新的时间, 格式为Long型 */
        public static final String SYSCFG_LASTUPDATETIME = "SYSCFG_LASTUPDATETIME";
    }
}
