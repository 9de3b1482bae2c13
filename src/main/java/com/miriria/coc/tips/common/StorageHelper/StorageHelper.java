package com.miriria.coc.tips.common.StorageHelper;

import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class StorageHelper {

    /**
     * Primary external storage while it is mounted (read-write or read-only), else null.
     */
    public static String getExternalStoragePath() {
        String state = Environment.getExternalStorageState();
        File primary = Environment.getExternalStorageDirectory();
        if (primary != null && (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)))
            return primary.getAbsolutePath();
        return null;
    }

    public static class ExternalStorageHelper {
        public static final String SD_CARD = "sdCard";
        public static final String EXTERNAL_SD_CARD = "externalSdCard";

        /**
         * "sdCard" is primary external storage; "externalSdCard" the first memory card (from the
         * mount table, then the well-known mount points), further cards "externalSdCard2", ...
         * A key is absent when there is no such storage.
         */
        public static Map<String, File> getAllStorageLocations() {
            Map<String, File> map = new HashMap<String, File>();
            File primary = Environment.getExternalStorageDirectory();
            if (primary != null)
                map.put(SD_CARD, primary);
            Set<String> cards = new LinkedHashSet<String>();
            for (String[] mount : StorageUtils.readCardMounts()) {
                cards.add(mount[0]);
            }
            for (String path : ExternalMount.getPhysicalPaths()) {
                cards.add(path);
            }
            int number = 1;
            for (String path : cards) {
                File card = new File(path);
                if (primary != null && card.getAbsolutePath().equals(primary.getAbsolutePath()))
                    continue;
                map.put(number == 1 ? EXTERNAL_SD_CARD : EXTERNAL_SD_CARD + number, card);
                number++;
            }
            return map;
        }
    }
}
