/*
 * Builds the update API base from the config's raw API and update version, along with the command
 * path and query field names for the version check.
 */
package com.nd.up91.common.update;

import com.up91.android.domain.config.Config;

/**
 * 通信协议
 *
 * 定义远程接口的使用方法，主要是远程接口路径API和请求参数, 给各服务类使用
 */
public class Protocol
{
    /** API 地址 */
    public static final String API = Config.RAW_API + "/" + Config.UPTATE_API_VERSION;

    /** 指令（对应各API的命令） */
    public class Commands
    {
        public static final String CHECK_UPDATE = "/mobile/checkUpdate";
    }


    /** 一些HTTP请求字段 */
    public class Fields
    {
        public static final String APP_ID = "appId";
        public static final String SOURCE_TERMINAL = "sourceTerminal";
    }
}
