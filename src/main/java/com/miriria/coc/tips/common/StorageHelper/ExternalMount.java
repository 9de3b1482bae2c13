package com.miriria.coc.tips.common.StorageHelper;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ExternalMount {
    // Mount points that vendors have used for memory cards and USB drives.
    private static final String[] KNOWN_PATHS = {
            "/storage/sdcard1", "/storage/extSdCard", "/storage/extsdcard", "/storage/external_SD",
            "/storage/ext_sd", "/storage/removable/sdcard1", "/storage/microsd", "/storage/sdcard0/external_sdcard",
            "/storage/usbcard1", "/storage/usbdisk", "/mnt/extSdCard", "/mnt/extsdcard", "/mnt/external_sd",
            "/mnt/sdcard/external_sd", "/mnt/media_rw/sdcard1", "/mnt/emmc", "/mnt/usb_storage", "/mnt/UsbDriveA"};

    /**
     * The well-known mount points that exist as folders on this device.
     */
    public static String[] getPhysicalPaths() {
        List<String> list = new ArrayList<String>();
        for (String path : KNOWN_PATHS) {
            if (new File(path).isDirectory())
                list.add(path);
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * Mount points of the memory cards in the mount table.
     */
    public static HashSet<String> getExternalMounts() {
        HashSet<String> set = new HashSet<String>();
        for (String[] mount : StorageUtils.readCardMounts()) {
            set.add(mount[0]);
        }
        return set;
    }

    /**
     * Storage roots named by the EXTERNAL_STORAGE / EMULATED_STORAGE_TARGET and SECONDARY_STORAGE
     * environment variables that Android sets.
     */
    public static String[] getStorageDirectories() {
        Set<String> set = new LinkedHashSet<String>();
        String rawExternalStorage = System.getenv("EXTERNAL_STORAGE");
        String rawSecondaryStorages = System.getenv("SECONDARY_STORAGE");
        String rawEmulatedStorageTarget = System.getenv("EMULATED_STORAGE_TARGET");
        if (!TextUtils.isEmpty(rawEmulatedStorageTarget)) {
            // Emulated storage is per user: /storage/emulated plus the user id, e.g. "/storage/emulated/0".
            String userId = null;
            File primary = Environment.getExternalStorageDirectory();
            if (primary != null && primary.getName().length() > 0 && TextUtils.isDigitsOnly(primary.getName()))
                userId = primary.getName();
            set.add(userId == null ? rawEmulatedStorageTarget : rawEmulatedStorageTarget + File.separator + userId);
        } else if (!TextUtils.isEmpty(rawExternalStorage)) {
            set.add(rawExternalStorage);
        }
        if (!TextUtils.isEmpty(rawSecondaryStorages)) {
            for (String path : rawSecondaryStorages.split(File.pathSeparator)) {
                if (path.length() > 0)
                    set.add(path);
            }
        }
        return set.toArray(new String[set.size()]);
    }

    /**
     * getStorageDirectories plus the volumes the app has files folders on.
     */
    public static String[] getStorageDirectories2(Context context) {
        Set<String> set = new LinkedHashSet<String>();
        Collections.addAll(set, getStorageDirectories());
        set.addAll(ExternalSDCard.getListPaths(context));
        return set.toArray(new String[set.size()]);
    }
}
