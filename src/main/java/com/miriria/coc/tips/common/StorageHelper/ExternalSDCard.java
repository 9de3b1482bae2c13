package com.miriria.coc.tips.common.StorageHelper;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.miriria.coc.tips.common.Keys;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExternalSDCard {

    /**
     * Roots of every storage volume the app has an external files folder on, primary first, e.g.
     * "/storage/emulated/0" and "/storage/1234-5678".
     */
    public static List<String> getListPaths(Context context) {
        List<String> list = new ArrayList<String>();
        try {
            File[] dirs = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? context.getExternalFilesDirs(null) : new File[]{context.getExternalFilesDir(null)};
            if (dirs != null) {
                for (File dir : dirs) {
                    // An unmounted volume gives a null entry.
                    String root = StorageUtils.storageRoot(dir);
                    if (root != null && !list.contains(root))
                        list.add(root);
                }
            }
        } catch (Exception e) {
            Keys.reportCrash(e);
        }
        return list;
    }

    /**
     * The memory cards among getListPaths: every volume except primary external storage.
     */
    public static String[] getStorageDirectories(Context context) {
        List<String> list = getListPaths(context);
        File primary = Environment.getExternalStorageDirectory();
        if (primary != null)
            list.remove(primary.getAbsolutePath());
        return list.toArray(new String[list.size()]);
    }
}
