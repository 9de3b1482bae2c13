package com.miriria.coc.tips.layouts.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * The device's identity for the server. It is made once and kept in the "device_id" preferences
 * file, so every call and every start of the app gives the same UUID.
 */
public class DeviceUuidFactory {
    protected static final String PREFS_FILE = "device_id.xml";
    protected static final String PREFS_DEVICE_ID = "device_id";
    // ANDROID_ID shared by many devices of one broken Android 2.2 build; it identifies nothing.
    private static final String BROKEN_ANDROID_ID = "9774d56d682e549c";

    private final UUID uuid;

    public DeviceUuidFactory(Context context) {
        synchronized (DeviceUuidFactory.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
            UUID stored = null;
            String id = prefs.getString(PREFS_DEVICE_ID, null);
            if (id != null) {
                try {
                    stored = UUID.fromString(id);
                } catch (IllegalArgumentException e) {
                    // A damaged value is replaced below.
                }
            }
            if (stored == null) {
                String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                try {
                    if (androidId != null && androidId.length() > 0 && !BROKEN_ANDROID_ID.equals(androidId)) {
                        stored = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                    } else {
                        stored = UUID.randomUUID();
                    }
                } catch (UnsupportedEncodingException e) {
                    stored = UUID.randomUUID();
                }
                // commit, not apply: the identity must be on disk before it is sent anywhere.
                prefs.edit().putString(PREFS_DEVICE_ID, stored.toString()).commit();
            }
            uuid = stored;
        }
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}
