// Stand-in for Tencent's MMKV key-value store (see the class comment below).
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * Stand-in for Tencent's MMKV key-value store, whose served AAR needs Android-only native code.
 * Only the members the app calls; each instance keeps its values in the app's SharedPreferences
 * file of the same id, and like MMKV every put is stored at once (no commit needed).
 */
public class MMKV implements SharedPreferences.Editor {

    private static Context appContext;
    private final SharedPreferences prefs;

    private MMKV(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static String initialize(Context context) {
        appContext = context.getApplicationContext();
        return appContext.getFilesDir() + "/mmkv";
    }

    public static MMKV mmkvWithID(String id, int mode) {
        return new MMKV(appContext.getSharedPreferences("mmkv_" + id, Context.MODE_PRIVATE));
    }

    public boolean encode(String key, int value) { return putInt(key, value).commit(); }
    public boolean encode(String key, long value) { return putLong(key, value).commit(); }
    public boolean encode(String key, String value) { return putString(key, value).commit(); }
    public boolean encode(String key, boolean value) { return putBoolean(key, value).commit(); }

    public String getString(String key, String defValue) { return prefs.getString(key, defValue); }
    public int getInt(String key, int defValue) { return prefs.getInt(key, defValue); }
    public long getLong(String key, long defValue) { return prefs.getLong(key, defValue); }
    public boolean getBoolean(String key, boolean defValue) { return prefs.getBoolean(key, defValue); }

    public SharedPreferences.Editor edit() { return this; }

    @Override public MMKV putString(String key, String value) { prefs.edit().putString(key, value).commit(); return this; }
    @Override public MMKV putStringSet(String key, Set<String> values) { prefs.edit().putStringSet(key, values).commit(); return this; }
    @Override public MMKV putInt(String key, int value) { prefs.edit().putInt(key, value).commit(); return this; }
    @Override public MMKV putLong(String key, long value) { prefs.edit().putLong(key, value).commit(); return this; }
    @Override public MMKV putFloat(String key, float value) { prefs.edit().putFloat(key, value).commit(); return this; }
    @Override public MMKV putBoolean(String key, boolean value) { prefs.edit().putBoolean(key, value).commit(); return this; }
    @Override public MMKV remove(String key) { prefs.edit().remove(key).commit(); return this; }
    @Override public MMKV clear() { prefs.edit().clear().commit(); return this; }
    @Override public boolean commit() { return true; }
    @Override public void apply() { }
}
