/*
 * Static helpers that read and write strings, booleans and string lists in the app's default
 * SharedPreferences, plus a string pair that uses the calling Activity's own private preferences
 * instead. Writes go through Editor.commit, so they finish before returning and report success as
 * a boolean. Most methods drop OutOfMemoryError silently and pass other exceptions to
 * Keys.reportCrash, then fall back to a default result; getBool has no such guard. The last four
 * methods fix the keys for an image folder path and an ads flag.
 */
package com.miriria.coc.tips.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SharedPreferencesUtil {

    /**
     * Returns null when the key is absent or prefs is null, but keeps the initial empty string if
     * an exception is caught before the lookup finishes, so callers must handle both null and an
     * empty result.
     */
    public static String getStr(Context ctx, String key) {
        String result = "";
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            result = prefs != null ? prefs.getString(key, null) : null;
        } catch (OutOfMemoryError ignored) {
        } catch (Exception ex) {
            Keys.reportCrash(ex);
        }
        return result;
    }

    public static boolean saveStr(Context ctx, String key, String value) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            // A null or empty key is refused with false before anything is written.
            if (prefs == null || TextUtils.isEmpty(key)) return false;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            return editor.commit();
        } catch (OutOfMemoryError ignored) {
        } catch (Exception ex) {
            Keys.reportCrash(ex);
        }
        return false;
    }

    /**
     * Activity.getPreferences uses a file tied to that Activity class, separate from the default
     * preferences, so a value saved here is seen only by getStr2 called with the same Activity; a
     * non-Activity ctx fails the cast and is reported.
     */
    public static void saveStr2(Context ctx, String key, String value) {
        try {
            Activity activity = (Activity) ctx;
            SharedPreferences settings = activity.getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(key, value);
            editor.commit();
        } catch (OutOfMemoryError ignored) {
        } catch (Exception ex) {
            Keys.reportCrash(ex);
        }
    }

    /**
     * As with getStr, a missing key gives null, while a failed cast or other caught exception
     * leaves the empty string.
     */
    public static String getStr2(Context ctx, String key) {
        String result = "";
        try {
            Activity activity = (Activity) ctx;
            SharedPreferences settings = activity.getPreferences(Context.MODE_PRIVATE);
            result = settings.getString(key, null);
        } catch (OutOfMemoryError ignored) {
        } catch (Exception ex) {
            Keys.reportCrash(ex);
        }
        return result;
    }

    /**
     * Unlike saveStr, the key is not checked before writing.
     */
    public static boolean saveBool(Context ctx, String key, boolean isEnable) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            if (prefs == null) return false;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, isEnable);
            return editor.commit();
        } catch (OutOfMemoryError ignored) {
        } catch (Exception ex) {
            Keys.reportCrash(ex);
        }
        return false;
    }

    /**
     * There is no try block here, so any exception from reading the preferences reaches the
     * caller; def is returned both for a missing key and for a null prefs.
     */
    public static boolean getBool(Context ctx, String key, boolean def) {
        boolean result = def;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        if (prefs != null) result = prefs.getBoolean(key, def);
        return result;
    }

    public static boolean saveList(Context context, String key, List<String> list) {
        try {
            // Copying into a HashSet drops duplicates and order, e.g. [a, b, a] is stored as {a,
            // b}; a null list throws here and the method returns false after reporting.
            Set<String> set = new HashSet<>(list);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putStringSet(key, set);
                return editor.commit();
            }
        } catch (OutOfMemoryError ignored) {
        } catch (Exception ex) {
            Keys.reportCrash(ex);
        }
        return false;
    }

    /**
     * Element order follows the stored set's iteration, not the order given to saveList; a missing
     * key or any caught failure yields an empty list.
     */
    public static List<String> getList(Context context, String key) {
        Set<String> set = new HashSet<>();
        List<String> list = new ArrayList<>();
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (prefs != null) set = prefs.getStringSet(key, set);
            // Copies the set into a fresh ArrayList, so the caller gets a list separate from the
            // set returned by the preferences.
            list.addAll(set);
        } catch (OutOfMemoryError ignored) {
        } catch (Exception ex) {
            Keys.reportCrash(ex);
        }
        return list;
    }

    /**
     * The boolean from saveStr is dropped, so a failed write is not visible to the caller.
     */
    public static void savePathImg(Context ctx, String albumPath) {
        saveStr(ctx, "folder_img_path", albumPath);
    }

    public static String getPathImg(Context ctx) {
        return getStr(ctx, "folder_img_path");
    }

    public static void setRemoveAds(Context c, boolean remove) {
        saveBool(c, "key_remove_ads_clash_wp", remove);
    }

    /**
     * Returns false until setRemoveAds has stored true under the same key.
     */
    public static boolean getRemoveAds(Context c) {
        return getBool(c, "key_remove_ads_clash_wp", false);
    }

}
