/*
 * Finds a storage folder for Minecraft data on Android by probing many candidate roots, and
 * remembers the winner in a shared preference. getListFilePathALL gathers deduplicated candidate
 * roots in a fixed priority order from the platform, several storage helper classes and a
 * /storage/ listing. getPathMineCraft and getListFilePathsOK filter those roots for
 * games/com.mojang folders that Keys.checkFolder accepts. getFilePath tries the cached preference
 * and then those two, while getFilePath1 probes each root plus the sub-path directly;
 * findBestSdCardPath proves a folder writable with a test PNG and skips paths on a stored bad-path
 * list. Most methods catch failures, report them through Keys.reportCrash and return null or a
 * partial list instead of throwing.
 */
package com.miriria.coc.tips.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.miriria.coc.tips.R;
import com.miriria.coc.tips.common.StorageHelper.ExternalMount;
import com.miriria.coc.tips.common.StorageHelper.ExternalSDCard;
import com.miriria.coc.tips.common.StorageHelper.StorageHelper;
import com.miriria.coc.tips.common.StorageHelper.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Only static helpers and no fields; the state they share lives in two preferences reached through
 * SharedPreferencesUtil: the image path, written by getFilePath, getFilePath1, getPathMineCraft
 * and findBestSdCardPath, and the list stored under bad_path_list.
 */
public class HelperPath {
    /*=====================================
    =            PATH MC            =
    =====================================*/
    public static String getFilePath(String mineCraftSubPath, Context context, boolean useCache) {
        // Returns a folder for mineCraftSubPath, or null when none is found. Failures are reported
        // through Keys.reportCrash and never thrown. The order is: the cached value, then the
        // games/com.mojang folder, then each candidate root plus games/com.mojang; each branch
        // appends mineCraftSubPath.
        String path = null;
        try {
            if (useCache) {
                // The cache hit is the stored preference with mineCraftSubPath appended, and it
                // must pass Keys.checkFolder. Nothing stored is a miss.
                String pathMeCache = SharedPreferencesUtil.getPathImg(context);
                String cachedPath = pathMeCache+File.separator+mineCraftSubPath;
                if(pathMeCache != null && pathMeCache.length() > 0 && Keys.checkFolder(cachedPath)){
                    return cachedPath;
                }else{
                    // Blanking the preference makes later cached calls miss at once, through the
                    // length test above, until a new folder is saved.
                    SharedPreferencesUtil.savePathImg(context,"");
                }
            }
            // getPathMineCraft saves the games/com.mojang folder to the preference as soon as it
            // finds one, even when the sub-folder check on the next lines then fails.
            path = getPathMineCraft(context);
            if (path != null) {
                // Example: a root of /storage/emulated/0 gives
                // /storage/emulated/0/games/com.mojang, and with mineCraftSubPath minecraftWorlds
                // the candidate is that plus /minecraftWorlds; if Keys.checkFolder rejects it,
                // path becomes null and the wider search runs.
                path = Keys.checkFolder(path + File.separator + mineCraftSubPath) ? path + File.separator + mineCraftSubPath : null;
            }
            if (path == null) {
                // getListFilePathsOK rebuilds the whole root list and calls Keys.reportCrash
                // itself when nothing qualifies, so an empty result is reported both there and
                // after this loop.
                List<String> listFilePathsOK = getListFilePathsOK(mineCraftSubPath, context);
                for (String pathFile : listFilePathsOK) {
                    // Each candidate is checked a second time here, and the first one to pass in
                    // root priority order wins.
                    if (Keys.checkFolder(pathFile)) {
                        path = pathFile;
                        break;
                    }
                }
            }
            // Example of the stored value: for /sdcard/games/com.mojang/minecraftWorlds with
            // mineCraftSubPath minecraftWorlds, 15 characters plus one separator are cut, leaving
            // /sdcard/games/com.mojang; with an empty sub-path only the trailing separator is cut.
            if (path == null) {
                Keys.reportCrash("GET PATH: CAN NOT GET STORAGE PATH ON THIS DEVICE");
            } else {
                // Only a found path is stored, as Minecraft's folder without mineCraftSubPath; a
                // null result leaves the preference as it was.
                SharedPreferencesUtil.savePathImg(context, path.substring(0, path.length() - mineCraftSubPath.length() - 1));
            }
        } catch (Exception e) {
            Keys.reportCrash(e);
        }
        // Logged at error level whatever the outcome, including a null result.
        Log.e("folder_path", "getFilePath=>" + path);
        return path;
    }

    /**
     * Probes candidate roots in a fixed priority order and returns the first root plus
     * mineCraftSubPath that Keys.checkFolder accepts, or null. Unlike getFilePath it looks for
     * mineCraftSubPath directly under each root, not under games/com.mojang, and it stores the
     * full found path, sub-path included, in the same preference that getFilePath and
     * findBestSdCardPath write. Each numbered step is guarded by a null test on
     * detectedExternalStorage, so once a step matches, all later steps are skipped.
     */
    public static String getFilePath1(String mineCraftSubPath, Context context, boolean useCache) {
        String detectedExternalStorage = null;
        try {
            if (useCache) {
                String pathMeCache = SharedPreferencesUtil.getPathImg(context);
                // A cache hit returns the stored value as is, without mineCraftSubPath appended; a
                // failed check leaves the preference untouched.
                if (Keys.checkFolder(pathMeCache)) {
                    return pathMeCache;
                }
            }
            // 1
            String[] physical = ExternalMount.getPhysicalPaths();
            // Physical paths come first; when one matches, the whole block holding steps 2 to 7 is
            // skipped.
            if (physical != null && physical.length > 0) {
                for (String filePath : physical) {
                    String pathTemp = filePath + File.separator + mineCraftSubPath;
                    if (Keys.checkFolder(pathTemp)) {
                        detectedExternalStorage = pathTemp;
                        break;
                    }
                }
            }
            if(detectedExternalStorage == null){
                boolean mExternalStorageAvailable = false;
                // mExternalStorageAvailable gates steps 2 and 4 to 7, which use
                // primaryExternalStorage or depend on it; step 3 runs without it.
                if (Environment.getExternalStorageDirectory() != null) {
                    mExternalStorageAvailable = true;
                }
                File primaryExternalStorage = Environment.getExternalStorageDirectory();
                if (detectedExternalStorage == null && mExternalStorageAvailable) {
                    // Samsung is recognized in device or manufacturer name, in any letter case.
                    // Example: with primary storage /storage/emulated/0 the first try is
                    // /storage/emulated/extSdCard plus the sub-path, and the second is
                    // /storage/emulated/0/external_sd plus the sub-path.
                    if (Build.DEVICE.toLowerCase().contains("samsung") || Build.MANUFACTURER.toLowerCase().contains("samsung")) {
                        String durl = primaryExternalStorage.getParent() + "/extSdCard/" + mineCraftSubPath;
                        if (Keys.checkFolder(durl)) {
                            detectedExternalStorage = durl;
                        }
                        if (detectedExternalStorage == null) {
                            durl = primaryExternalStorage.getAbsolutePath() + "/external_sd/" + mineCraftSubPath;
                            if (Keys.checkFolder(durl)) {
                                detectedExternalStorage = durl;
                            }
                        }
                    }
                }
                // 3
                if (detectedExternalStorage == null && Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) != null) {
                    String durl = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + mineCraftSubPath;
                    if (Keys.checkFolder(durl)) {
                        detectedExternalStorage = durl;
                    }
                }
                // 4
                if (detectedExternalStorage == null && mExternalStorageAvailable) {
                    String durl = primaryExternalStorage.getAbsolutePath() + File.separator + mineCraftSubPath;
                    if (Keys.checkFolder(durl)) {
                        detectedExternalStorage = durl;
                    }
                }
                // 5
                if (detectedExternalStorage == null && mExternalStorageAvailable) {
                    // getExternalStoragePath may return null, in which case this step tries
                    // nothing.
                    String durl = StorageHelper.getExternalStoragePath();
                    if (durl != null) {
                        durl += File.separator + mineCraftSubPath;
                        if (Keys.checkFolder(durl)) {
                            detectedExternalStorage = durl;
                        }
                    }
                }
                // 6
                if (detectedExternalStorage == null && mExternalStorageAvailable) {
                    // Each readable child directory of /storage/ other than primary storage is
                    // tried, in the order listFiles returns them, which File does not guarantee.
                    String externalSdCard = "/storage/";
                    File extSdCardFile = new File(externalSdCard);
                    if (extSdCardFile != null) {
                        File[] files = extSdCardFile.listFiles();
                        if (files != null) {
                            for (File file : files) {
                                // The comparison ignores case, so a child whose path differs from
                                // primary storage only in letter case is skipped too.
                                if (!file.getAbsolutePath().equalsIgnoreCase(primaryExternalStorage.getAbsolutePath())) {
                                    if (file.isDirectory() && file.canRead()) {
                                        String durl = file.getAbsolutePath() + File.separator + mineCraftSubPath;
                                        if (Keys.checkFolder(durl)) {
                                            detectedExternalStorage = durl;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // 7
                if (detectedExternalStorage == null && mExternalStorageAvailable) {
                    // Entries are tried in the order StorageUtils returns them, and the first
                    // match ends the loop.
                    List<StorageUtils.StorageInfo> storageList = StorageUtils.getStorageList();
                    if (storageList != null) {
                        for (StorageUtils.StorageInfo storage : storageList) {
                            String durl = storage.path + File.separator + mineCraftSubPath;
                            if (Keys.checkFolder(durl)) {
                                detectedExternalStorage = durl;
                                break;
                            }
                        }
                    }
                }
            }

            // 8
            if (detectedExternalStorage == null) {
                // Only the sdCard and externalSdCard entries of the map are used, sdCard first;
                // any other keys are ignored.
                Map<String, File> storageLocations = StorageHelper.ExternalStorageHelper.getAllStorageLocations();
                if (storageLocations != null) {
                    File sdCardFile = storageLocations.get("sdCard");
                    if (sdCardFile != null) {
                        String durl = sdCardFile.getAbsolutePath() + File.separator + mineCraftSubPath;
                        if (Keys.checkFolder(durl)) {
                            detectedExternalStorage = durl;
                        }
                    }
                    if (detectedExternalStorage == null) {
                        sdCardFile = storageLocations.get("externalSdCard");
                        if (sdCardFile != null) {
                            String durl = sdCardFile.getAbsolutePath() + File.separator + mineCraftSubPath;
                            if (Keys.checkFolder(durl)) {
                                detectedExternalStorage = durl;
                            }
                        }
                    }
                }
            }
            // 9
            if (detectedExternalStorage == null) {
                // The mounts come in a HashSet, which has no defined iteration order, so when
                // several mounts match, which one wins is not fixed.
                HashSet<String> paths = ExternalMount.getExternalMounts();
                if (paths != null && paths.size() > 0) {
                    for (String p : paths) {
                        String pathTemp = p + File.separator + mineCraftSubPath;
                        if (Keys.checkFolder(pathTemp)) {
                            detectedExternalStorage = pathTemp;
                            break;
                        }
                    }
                }
            }
            // 10
            if (detectedExternalStorage == null) {
                String[] storage = ExternalMount.getStorageDirectories();
                if (storage != null && storage.length > 0) {
                    for (String filePath : storage) {
                        String pathTemp = filePath + File.separator + mineCraftSubPath;
                        if (Keys.checkFolder(pathTemp)) {
                            detectedExternalStorage = pathTemp;
                            break;
                        }
                    }
                }
            }
            // 11
            if (detectedExternalStorage == null) {
                String[] storage = ExternalMount.getStorageDirectories2(context);
                if (storage != null && storage.length > 0) {
                    for (String filePath : storage) {
                        String pathTemp = filePath + File.separator + mineCraftSubPath;
                        if (Keys.checkFolder(pathTemp)) {
                            detectedExternalStorage = pathTemp;
                            break;
                        }
                    }
                }
            }
            // 12
            if (detectedExternalStorage == null) {
                // From here the candidates are folders the app or the system owns: the app's
                // external Pictures folder, its internal files folder, then the data directory.
                File externalFilesDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                if (externalFilesDir != null) {
                    String filePath = externalFilesDir.getAbsolutePath() + File.separator + mineCraftSubPath;
                    if (Keys.checkFolder(filePath)) {
                        detectedExternalStorage = filePath;
                    }
                }
            }
            // 13
            if (detectedExternalStorage == null) {
                File mfile = context.getFilesDir();
                if (mfile != null) {
                    String durl = mfile.getAbsolutePath() + File.separator + mineCraftSubPath;
                    if (Keys.checkFolder(durl)) {
                        detectedExternalStorage = durl;
                    }
                }
            }
            // 14
            if (detectedExternalStorage == null) {
                if (Environment.getDataDirectory() != null) {
                    String durl = Environment.getDataDirectory().getAbsolutePath() + File.separator + mineCraftSubPath;
                    if (Keys.checkFolder(durl)) {
                        detectedExternalStorage = durl;
                    }
                }
            }
            // 15
            if (detectedExternalStorage == null) {
                // ExternalSDCard supplies two lists, and the second is consulted only when nothing
                // in the first matches.
                List<String> listPaths = ExternalSDCard.getListPaths(context);
                if (listPaths != null && listPaths.size() > 0) {
                    for (String filePath : listPaths) {
                        String pathTemp = filePath + File.separator + mineCraftSubPath;
                        if (Keys.checkFolder(pathTemp)) {
                            detectedExternalStorage = pathTemp;
                            break;
                        }
                    }
                }
            }
            if (detectedExternalStorage == null) {
                String[] storageDirectories = ExternalSDCard.getStorageDirectories(context);
                if (storageDirectories != null && storageDirectories.length > 0) {
                    for (String filePath : storageDirectories) {
                        String pathTemp = filePath + File.separator + mineCraftSubPath;
                        if (Keys.checkFolder(pathTemp)) {
                            detectedExternalStorage = pathTemp;
                            break;
                        }
                    }
                }
            }
            // 16
            if (detectedExternalStorage == null) {
                // When the app has no external cache folder, the download cache directory is tried
                // instead; getExternalCacheDir is called once to test and again to read.
                if (context.getExternalCacheDir() == null) {
                    String durl = Environment.getDownloadCacheDirectory().getAbsolutePath() + File.separator + mineCraftSubPath;
                    if (Keys.checkFolder(durl)) {
                        detectedExternalStorage = durl;
                    }
                } else {
                    String durl = context.getExternalCacheDir().getAbsolutePath() + File.separator + mineCraftSubPath;
                    if (Keys.checkFolder(durl)) {
                        detectedExternalStorage = durl;
                    }
                }
            }
            // A miss is reported and leaves the preference as it was.
            if (detectedExternalStorage == null) {
                Keys.reportCrash("GET PATH: CAN NOT GET STORAGE PATH ON THIS DEVICE");
            } else {
                SharedPreferencesUtil.savePathImg(context, detectedExternalStorage);
            }
        } catch (Exception e) {
            Keys.reportCrash(e);
        }
        return detectedExternalStorage;
    }

    /**
     * Appends path unless it is null, empty or already present, so the list stays free of
     * duplicates and keeps first-seen order, which callers treat as priority. Comparison is by
     * exact string, so /sdcard and /sdcard/ count as different entries.
     */
    static void addPath(String path, List<String> listGet) {
        if (path == null || path.length() == 0) {
            return;
        }
        if (!listGet.contains(path)) {
            listGet.add(path);
        }
    }

    /**
     * List.remove(Object) drops the first equal entry; since addPath keeps entries unique, that
     * removes the path completely from lists it built.
     */
    static void removePath(String path, List<String> listGet) {
        if (listGet.contains(path)) {
            listGet.remove(path);
        }
    }

    /**
     * Collects every candidate root, with no sub-path and no check that it exists, in the same
     * priority order that getFilePath1 probes, deduplicated by addPath. Nothing stops early: every
     * source is asked, including the Samsung and /storage/ ones. An OutOfMemoryError is swallowed
     * and an Exception is reported, and in both cases the roots gathered so far are returned, so
     * the list may be partial but is never null.
     */
    public static List<String> getListFilePathALL(Context context) {
        List<String> list = new ArrayList<String>();
        try {
            // 1
            String[] physical = ExternalMount.getPhysicalPaths();
            if (physical != null && physical.length > 0) {
                for (String filePath : physical) {
                    addPath(filePath, list);
                }
            }
            // 2
            File primaryExternalStorage = Environment.getExternalStorageDirectory();
            boolean mExternalStorageAvailable = false;
            if (primaryExternalStorage != null) {
                mExternalStorageAvailable = true;
            }
            // 2
            if (mExternalStorageAvailable) {
                // Both Samsung guesses are added even if they do not exist; callers filter
                // candidates with Keys.checkFolder later.
                if (Build.DEVICE.toLowerCase().contains("samsung") || Build.MANUFACTURER.toLowerCase().contains("samsung")) {
                    String durl = primaryExternalStorage.getParent() + "/extSdCard";
                    addPath(durl, list);
                    durl = primaryExternalStorage.getAbsolutePath() + "/external_sd";
                    addPath(durl, list);
                }
            }
            // 3
            if (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) != null) {
                String durl = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
                addPath(durl, list);
            }
            // 4
            if (mExternalStorageAvailable) {
                String durl = primaryExternalStorage.getAbsolutePath();
                addPath(durl, list);
            }
            // 5
            if (mExternalStorageAvailable) {
                String durl = StorageHelper.getExternalStoragePath();
                addPath(durl, list);
            }
            // 6
            if (mExternalStorageAvailable) {
                // Same /storage/ listing as in getFilePath1, but every readable child directory
                // other than primary storage is added, not just the first match.
                String externalSdCard = "/storage/";
                File extSdCardFile = new File(externalSdCard);
                if (extSdCardFile != null) {
                    File[] files = extSdCardFile.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            if (!file.getAbsolutePath().equalsIgnoreCase(primaryExternalStorage.getAbsolutePath())) {
                                if (file.isDirectory() && file.canRead()) {
                                    String durl = file.getAbsolutePath();
                                    addPath(durl, list);
                                }
                            }
                        }
                    }
                }
            }
            // 7
            if (mExternalStorageAvailable) {
                List<StorageUtils.StorageInfo> storageList = StorageUtils.getStorageList();
                if (storageList != null) {
                    for (StorageUtils.StorageInfo storage : storageList) {
                        String durl = storage.path;
                        addPath(durl, list);
                    }
                }
            }
            // 8
            Map<String, File> storageLocations = StorageHelper.ExternalStorageHelper.getAllStorageLocations();
            // Both sdCard and externalSdCard are added here, while getFilePath1 stops at the first
            // that matches.
            if (storageLocations != null) {
                File sdCardFile = storageLocations.get("sdCard");
                if (sdCardFile != null) {
                    String durl = sdCardFile.getAbsolutePath();
                    addPath(durl, list);
                }
                sdCardFile = storageLocations.get("externalSdCard");
                if (sdCardFile != null) {
                    String durl = sdCardFile.getAbsolutePath();
                    addPath(durl, list);
                }
            }
            // 9
            HashSet<String> paths = ExternalMount.getExternalMounts();
            if (paths != null && paths.size() > 0) {
                for (String p : paths) {
                    addPath(p, list);
                }
            }
            // 10
            String[] storage = ExternalMount.getStorageDirectories();
            if (storage != null && storage.length > 0) {
                for (String durl : storage) {
                    addPath(durl, list);
                }
            }
            // 11
            storage = ExternalMount.getStorageDirectories2(context);
            if (storage != null && storage.length > 0) {
                for (String durl : storage) {
                    addPath(durl, list);
                }
            }
            // 12
            File externalFilesDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (externalFilesDir != null) {
                String durl = externalFilesDir.getAbsolutePath();
                addPath(durl, list);
            }
            // 13
            File mfile = context.getFilesDir();
            if (mfile != null) {
                String durl = mfile.getAbsolutePath();
                addPath(durl, list);
            }
            // 14
            if (Environment.getDataDirectory() != null) {
                String durl = Environment.getDataDirectory().getAbsolutePath();
                addPath(durl, list);
            }
            // 15
            List<String> listPaths = ExternalSDCard.getListPaths(context);
            if (listPaths != null && listPaths.size() > 0) {
                for (String durl : listPaths) {
                    addPath(durl, list);
                }
            }
            String[] storageDirectories = ExternalSDCard.getStorageDirectories(context);
            if (storageDirectories != null && storageDirectories.length > 0) {
                for (String filePath : storageDirectories) {
                    addPath(filePath, list);
                }
            }
            // 16
            if (context.getExternalCacheDir() == null) {
                String durl = Environment.getDownloadCacheDirectory().getAbsolutePath();
                addPath(durl, list);
            } else {
                String durl = context.getExternalCacheDir().getAbsolutePath();
                addPath(durl, list);
            }

        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
            Keys.reportCrash(e);
        }
        return list;
    }

    /**
     * Returns, in root priority order, each root plus games/com.mojang plus mineCraftSubPath that
     * Keys.checkFolder accepts. An empty result is reported and returned as an empty list, never
     * null. With an empty mineCraftSubPath each entry ends in a separator, for example
     * /sdcard/games/com.mojang/.
     */
    public static List<String> getListFilePathsOK(String mineCraftSubPath, Context context) {
        List<String> list = new ArrayList<String>();
        // getListFilePathALL handles its own failures and never returns null, so the loop below
        // can use its result directly.
        List<String> listPath = getListFilePathALL(context);
        try {
            for (String filePath : listPath) {
                String pathTemp = filePath + File.separator + "games/com.mojang" + File.separator + mineCraftSubPath;
                if (Keys.checkFolder(pathTemp)) {
                    addPath(pathTemp, list);
                }
            }
            if (list.size() == 0) {
                Keys.reportCrash("GET PATH: CAN NOT GET STORAGE PATH ON THIS DEVICE");
            }
        } catch (Exception e) {
            Keys.reportCrash(e);
        }
        return list;
    }

    /**
     * Returns the first root's games/com.mojang folder that exists as a directory and passes
     * Keys.checkFolder, or null. As a side effect it saves that folder in the image-path
     * preference, which a later cached call to getFilePath extends with its sub-path.
     */
    public static String getPathMineCraft(Context context) {
        String path = null;
        List<String> listPath = getListFilePathALL(context);
        try {
            for (String filePath : listPath) {
                String pathTemp = filePath + File.separator + "games/com.mojang";
                File file = new File(pathTemp);
                if (file.exists() && file.isDirectory()) {
                    if (Keys.checkFolder(pathTemp)) {
                        SharedPreferencesUtil.savePathImg(context, pathTemp);
                        path = pathTemp;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Keys.reportCrash(e);
        }
        return path;
    }

    /*=====================================
    =            WRITE IMAGE            =
    =====================================*/
    public static void addBadPath(String bad_path, Context context) {
        // Reads the bad_path_list preference, adds the path and writes the list back; addPath
        // drops null, empty and repeated paths, so the stored list stays unique. Nothing is caught
        // here, so failures reach the caller.
        List<String> listCache = SharedPreferencesUtil.getList(context, "bad_path_list");
        addPath(bad_path, listCache);
        SharedPreferencesUtil.saveList(context, "bad_path_list", listCache);
    }

    /**
     * Saves the list only when bad_path was present in it; an OutOfMemoryError is ignored and
     * other exceptions are reported.
     */
    public static void removeBadPath(String bad_path, Context context) {
        try {
            List<String> listCache = SharedPreferencesUtil.getList(context, "bad_path_list");
            if (listCache != null && listCache.size() > 0 && listCache.contains(bad_path)) {
                listCache.remove(bad_path);
                SharedPreferencesUtil.saveList(context, "bad_path_list", listCache);
            }
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
            Keys.reportCrash(e);
        }
    }

    /**
     * Returns whatever SharedPreferencesUtil.getList yields for bad_path_list; findBestSdCardPath
     * compares these entries against normalized candidate paths.
     */
    public static List<String> getBadPaths(Context context) {
        return SharedPreferencesUtil.getList(context, "bad_path_list");
    }

    /**
     * Tests whether path is writable by saving bmTest as foo_test.png inside it, deleting any
     * earlier test file first. It returns true only when the stream opens and compress, flush and
     * close all finish without throwing; a null bitmap gives false at once. The test file is left
     * on disk for the caller to delete, and since PNG is lossless the quality value 100 has no
     * effect.
     */
    public static boolean saveImageTestPath(Context context, String path, Bitmap bmTest) {
        if (bmTest == null) return false;
        boolean bo_check = false;
        try {
            String testFilePath = path + File.separator + "foo_test.png";
            File file = new File(testFilePath);
            if (file.exists()) {
                file.delete();
                file = new File(testFilePath);
            }

            FileOutputStream out = new FileOutputStream(file);
            // The finally block closes the stream even when compress or flush throws, and such a
            // throw skips setting bo_check.
            try {
                bmTest.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            } finally {
                out.close();
            }
            bo_check = true;
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
            Keys.reportCrash(e);
        }
        return bo_check;
    }

    /**
     * Decodes the launcher icon as the test bitmap; any Exception or OutOfMemoryError yields null
     * without a report, and saveImageTestPath then returns false for every path.
     */
    public static Bitmap getBmTest(Context context) {
        Bitmap bmTest = null;
        try {
            Resources resources = context.getResources();
            bmTest = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher);
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
        }
        return bmTest;
    }

    /**
     * Picks a folder to save into. An existing games/com.mojang folder from getPathMineCraft wins
     * outright, with no write test. Otherwise each games/com.mojang candidate from
     * getListFilePathsOK is normalized, skipped if it is on the bad-path list, and tested by
     * writing foo_test.png; the first writable one is saved to the preference, its test file is
     * deleted and it is returned. Null means no candidate passed.
     */
    public static String findBestSdCardPath(Context context, String saveFilePath) {
        String path = null;
        try {
            String pathMeCache = getPathMineCraft(context);

            if (pathMeCache != null) {
                // getPathMineCraft has already stored this folder in the preference before
                // returning it.
                return pathMeCache;
            }


            // An empty sub-path makes the candidates the games/com.mojang folders themselves.
            List<String> listPath = getListFilePathsOK("", context);
            Bitmap bmTest = getBmTest(context);
            List<String> listBad = new ArrayList<String>();
            // saveFilePath joins the stored bad list before the scan, so it is skipped now and in
            // later calls until removeBadPath drops it; when it is null the stored list is not
            // read and nothing is skipped.
            if (saveFilePath != null) {
                addBadPath(saveFilePath, context);
                listBad = getBadPaths(context);
            }
            for (String filePath : listPath) {
                // With the empty sub-path the candidate ends in a separator; File drops it.
                filePath = new File(filePath).getPath();
                // An entry matches only when stored in the same normalized form, for example
                // /sdcard/games/com.mojang with no trailing separator.
                if (listBad.contains(filePath)) continue;
                boolean bo_check = saveImageTestPath(context, filePath, bmTest);
                if (bo_check) {
                    SharedPreferencesUtil.savePathImg(context, filePath);
                    path = filePath;
                    break;
                }

            }
            if (path != null) {
                // Only the chosen folder's test file is removed here.
                Keys.deleteFile(path + File.separator + "foo_test.png");
            }
            // Logged at error level whatever the outcome, including a null result.
            Log.e("folder_path", "findBestSdCardPath=>" + path);
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
            Keys.reportCrash(e);
        }
        return path;
    }
}
