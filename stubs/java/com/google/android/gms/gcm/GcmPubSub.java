/* Stand-in for Google Play services' GcmPubSub: records topic subscriptions in its own preferences file. */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class GcmPubSub {
    private static final String PREFS_NAME = "com.google.android.gms.gcm.stand_in";
    private static final String KEY_TOPICS = "topics";

    private final SharedPreferences prefs;

    private GcmPubSub(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static GcmPubSub getInstance(Context context) {
        Context app = context.getApplicationContext();
        return new GcmPubSub(app != null ? app : context);
    }

    /** Records the topic; IOException when the token or topic is missing. */
    public synchronized void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        // An empty token or topic throws IOException here, whereas Google Play services' GcmPubSub
        // rejects these, and any topic not of the form /topics/..., with IllegalArgumentException.
        if (registrationToken == null || registrationToken.isEmpty())
            throw new IOException("MISSING_TOKEN");
        if (topic == null || topic.isEmpty())
            throw new IOException("MISSING_TOPIC");
        Set<String> topics = new HashSet<String>(prefs.getStringSet(KEY_TOPICS, new HashSet<String>()));
        topics.add(topic);
        prefs.edit().putStringSet(KEY_TOPICS, topics).commit();
    }
}
