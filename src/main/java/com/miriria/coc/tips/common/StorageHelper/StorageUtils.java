package com.miriria.coc.tips.common.StorageHelper;

import android.os.Environment;

import com.miriria.coc.tips.common.Keys;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Storage volumes: primary external storage first, then the memory cards of the mount table.
 */
public class StorageUtils {

    public static class StorageInfo {
        public final String path;

        StorageInfo(String path) {
            this.path = path;
        }
    }

    private static final List<String> CARD_FS = Arrays.asList("vfat", "exfat", "sdcardfs", "fuse", "texfat", "ntfs");
    // Mount points under /storage or /mnt that are not memory cards (emulated internal storage,
    // per-app views, encrypted app containers, ...).
    private static final String[] NOT_CARD = {"emulated", "/self", "/runtime", "/asec", "/obb", "/secure", "/user", "/pass_through", "/installer", "/androidwritable", "/appfuse", "/vendor"};

    public static List<StorageInfo> getStorageList() {
        List<StorageInfo> list = new ArrayList<StorageInfo>();
        try {
            File primary = Environment.getExternalStorageDirectory();
            String state = Environment.getExternalStorageState();
            if (primary != null && (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))) {
                list.add(new StorageInfo(primary.getAbsolutePath()));
            }
            for (String[] mount : readCardMounts()) {
                if (primary != null && primary.getAbsolutePath().equals(mount[0]))
                    continue;
                list.add(new StorageInfo(mount[0]));
            }
        } catch (Exception e) {
            Keys.reportCrash(e);
        }
        return list;
    }

    /**
     * Memory-card lines of /proc/mounts as {mount point, options}: a vold, fuse or sdcardfs mount of
     * a card file system on an existing folder under /storage or /mnt. Empty where there is no
     * mount table or no card, as on a host that is not Android.
     */
    static List<String[]> readCardMounts() {
        List<String[]> list = new ArrayList<String[]>();
        File mounts = new File("/proc/mounts");
        if (!mounts.canRead())
            return list;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(mounts));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split("\\s+");
                if (parts.length < 4)
                    continue;
                String device = parts[0], mountPoint = parts[1], fs = parts[2];
                boolean cardDevice = device.contains("vold") || device.equals("/dev/fuse") || device.startsWith("/mnt/media_rw") || fs.equals("sdcardfs");
                if (!cardDevice || !CARD_FS.contains(fs) || !isCardMountPoint(mountPoint))
                    continue;
                if (!new File(mountPoint).isDirectory())
                    continue;
                list.add(new String[]{mountPoint, parts[3]});
            }
        } catch (Exception e) {
            Keys.reportCrash(e);
        } finally {
            try {
                if (reader != null)
                    reader.close();
            } catch (Exception e) {
            }
        }
        return list;
    }

    static boolean isCardMountPoint(String mountPoint) {
        if (!mountPoint.startsWith("/storage/") && !mountPoint.startsWith("/mnt/"))
            return false;
        String lower = mountPoint.toLowerCase();
        for (String part : NOT_CARD) {
            if (lower.contains(part))
                return false;
        }
        return true;
    }

    /**
     * Path of dir without the app's "/Android/data/..." tail, e.g. "/storage/1234-5678" for
     * "/storage/1234-5678/Android/data/pkg/files"; null for null.
     */
    static String storageRoot(File dir) {
        if (dir == null)
            return null;
        String path = dir.getAbsolutePath();
        int index = path.indexOf("/Android/data");
        return index > 0 ? path.substring(0, index) : path;
    }
}
