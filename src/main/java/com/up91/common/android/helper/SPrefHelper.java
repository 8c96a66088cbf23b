/*
 * Wraps one private SharedPreferences file, chosen by name, with typed single-key writes, reads
 * and removal. Every write opens a fresh editor, applies one change and commits it synchronously,
 * so each call is persisted on its own. Reads return false, null or zero when the key is absent.
 */
package com.up91.common.android.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class SPrefHelper {

    private Context mContext;
    private SharedPreferences mSPref;
    private SharedPreferences.Editor mEditor;

    public SPrefHelper(Context context, String spreName) {
        mContext = context;
        mSPref = mContext.getSharedPreferences(spreName, Context.MODE_PRIVATE);
        // This first editor is replaced by every write before it is used.
        mEditor = mSPref.edit();
    }

    /************ PUBLIC ************/
    public void put(String key, boolean value) {
        mEditor = mSPref.edit();
        mEditor.putBoolean(key, value);
        // commit writes on the calling thread; its success flag is discarded.
        mEditor.commit();
    }

    public void put(String key, String value) {
        mEditor = mSPref.edit();
        mEditor.putString(key, value);
        mEditor.commit();
    }

    public void put(String key, int value) {
        mEditor = mSPref.edit();
        mEditor.putInt(key, value);
        mEditor.commit();
    }

    public void put(String key, long value) {
        mEditor = mSPref.edit();
        mEditor.putLong(key, value);
        mEditor.commit();
    }

    public void put(String key, float value) {
        mEditor = mSPref.edit();
        mEditor.putFloat(key, value);
        mEditor.commit();
    }

    public boolean getBoolean(String key) {
        return mSPref.getBoolean(key, false);
    }

    public String getString(String key) {
        // Null means absent; use contains to tell an absent key from a stored zero or false in the
        // other getters.
        return mSPref.getString(key, null);
    }

    public int getInt(String key) {
        return mSPref.getInt(key, 0);
    }

    public long getLong(String key) {
        return mSPref.getLong(key, 0);
    }

    public float getFloat(String key) {
        return mSPref.getFloat(key, 0);
    }

    public boolean contains(String key) {
        return mSPref.contains(key);
    }

    public void remove(String key) {
        mEditor = mSPref.edit();
        mEditor.remove(key);
        mEditor.commit();
    }

    public void clear() {
        mEditor = mSPref.edit();
        mEditor.clear();
        mEditor.commit();
    }
}
