/*
 * Checks whether external storage is mounted and keeps the answer and an app folder path in static
 * fields.
 */
package com.up91.common.android.sdcard;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class SdCardStatus {

    public static final String ORGAN_NAME = "91upEducation";
    /**
     * Null until storage is found mounted; an unmount later leaves the old path here.
     */
    public static String SDCARD_PATH;
    public static boolean HAS_SDCARD;

    public static void init(Context context) {
        hasSdCard();
    }

    public static boolean hasSdCard() {
        HAS_SDCARD = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (HAS_SDCARD) {
            SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ORGAN_NAME;
        } else {
            HAS_SDCARD = false;
        }
        return HAS_SDCARD;
    }
}
