/*
 * Thin wrappers that read and write single values in the app's default SharedPreferences, the same
 * store FacebookLoginHelper fills with profile keys. Writes use apply, so they return before
 * reaching disk, while reads in the same process already see the new value.
 */
package app.util;

import android.content.Context;
import android.preference.PreferenceManager;

public class PrefsUtils {

    public static void putLong2(Context context, String key, long val){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, val).apply();
    }

    public static long getLong2(Context context, String key){
        // A missing key reads as 0.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, 0);
    }

    public static void putInt2(Context context, String key, int val) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, val).apply();
    }

    /**
     * defVal is returned when the key is absent.
     */
    public static int getInt2(Context context, String key, int defVal){
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defVal);
    }

    public static void putBoolean2(Context context, String key, boolean val){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, val).apply();
    }

    public static boolean getBoolean2(Context context, String key, boolean defVal){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defVal);
    }

    public static void putString2(Context context, String key, String value){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static String getString2(Context context, String key){
        // A missing key reads as an empty string, not null.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

}
