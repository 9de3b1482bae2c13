package com.miriria.coc.tips.layouts.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * The device's identity for the server. It is made once and kept in the "device_id" preferences
 * file, so every call and every start of the app gives the same UUID.
 */
public class DeviceUuidFactory {
    protected static final String PREFS_FILE = "device_id";
    protected static final String PREFS_DEVICE_ID = "device_id";

    private final UUID uuid;

    public DeviceUuidFactory(Context context) {
        synchronized (DeviceUuidFactory.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
            String id = prefs.getString(PREFS_DEVICE_ID, null);
            if (id == null) {
                // Derived from ANDROID_ID where there is one, else random.
                String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                UUID made = (androidId != null && androidId.length() > 0)
                        ? UUID.nameUUIDFromBytes(androidId.getBytes(Charset.forName("UTF-8")))
                        : UUID.randomUUID();
                id = made.toString();
                // commit, not apply: the identity must be on disk before it is sent anywhere.
                prefs.edit().putString(PREFS_DEVICE_ID, id).commit();
            }
            uuid = UUID.fromString(id);
        }
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}
