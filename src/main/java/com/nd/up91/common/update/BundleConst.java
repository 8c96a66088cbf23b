/*
 * Intent extra key that carries the APK download URL to AppUpdateService.
 */
package com.nd.up91.common.update;

public class BundleConst
{
    /** 下载APK的url地址 */
    public static final String APK_PATH = "APK_PATH";
}
