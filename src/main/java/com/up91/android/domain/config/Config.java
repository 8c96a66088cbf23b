/*
 * Loads app-wide settings into static fields. init reads a JSON raw resource straight into the
 * static API fields, derives API_URL from two of them, reads an XML raw resource for the app id,
 * and then stores the cache path. Every field stays null until init runs, and other code reads
 * them directly. Quiz, for one, builds its file cache from CACHE_PATH when that class is
 * initialized, so init has to come first.
 */
package com.up91.android.domain.config;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.up91.android.domain.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.lang3.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class Config {

    public static String API_URL;

    public static String QT;
    public static String PC;
    public static String APP_ID;
    public static String COMMUNICATE_URI;
    public static String ORGAN_NAME;
    public static String COURSE_NAME;
    public static String ORIGIN;
    public static String CACHE_PATH;

    public static String RAW_API;
    public static String API_VERSION;
    public static String CONSUMER_KEY;
    public static String CONSUMER_SECRET;
    public static String UPTATE_API_VERSION;
    public static String RECOMMEND_URI;

    public static void init(String cachePath, Context context) {
        initApiConfig(context.getResources().openRawResource(R.raw.api));
        initCourseConfig(context.getResources().openRawResource(R.raw.course));
        CACHE_PATH = cachePath;
    }

    private static void initApiConfig(InputStream is) {
        InputStreamReader isr = new InputStreamReader(is);
        // With no arguments, excludeFieldsWithModifiers clears Gson's default exclusion of static
        // and transient fields. The fromJson call below therefore writes matching JSON keys into
        // these static fields, and the instance it returns is discarded.
        Gson gson = new GsonBuilder().excludeFieldsWithModifiers().create();
        gson.fromJson(isr, Config.class);
        // This runs after parsing so both parts are filled: for RAW_API x and API_VERSION v2,
        // API_URL becomes x/v2.
        API_URL = RAW_API + "/" + API_VERSION;
        if (isr != null) {
            try {
                isr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static void initCourseConfig(InputStream is) {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            xmlPullParser.setInput(is, "UTF-8");
            int eventType = xmlPullParser.getEventType();
            // Walks the pull events to the end of the document, reading only start tags named
            // app_id; nextText takes their text, so a later app_id overrides an earlier one. Any
            // parse error is printed and swallowed, which leaves APP_ID unchanged.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    // 开始元素事件
                    case XmlPullParser.START_TAG:
                        String name = xmlPullParser.getName();
                        if ("app_id".equals(name)) {
                            APP_ID = xmlPullParser.nextText();
                        }
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 是否是套餐
     */
    public static boolean isPacket() {
        // A null or empty id counts as not a package.
        return !StringUtils.isEmpty(Config.APP_ID) && Config.APP_ID.startsWith("p");
    }

    /**
     * 套餐ID或课程ID
     */
    public static int getId() {
        // Drops the one-letter prefix and parses the rest, so "p12" gives 12; a null, empty or
        // non-numeric id throws.
        return Integer.parseInt(Config.APP_ID.substring(1));
    }

    @Deprecated
    public static final class Update {
        /**
         * 24 hours in milliseconds, 86,400,000.
         */
        public static final int CHECK_INTERVAL = 24 * 60 * 60 * 1000;
        public static final String LATEST_VERSION_APK = "http://downloads.example/Downloads/app.apk";
    }
}
