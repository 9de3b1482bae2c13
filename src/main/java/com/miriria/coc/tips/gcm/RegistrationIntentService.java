/*
 * Fetches a GCM instance-ID token on the IntentService worker thread, saves it in the default
 * shared preferences and subscribes it to each topic in TOPICS. A boolean preference records
 * whether all of that succeeded. Whatever the outcome, it then sends a local registration-complete
 * broadcast so in-process receivers know to read that flag.
 */
package com.miriria.coc.tips.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.miriria.coc.tips.R;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    /**
     * Each name becomes a "/topics/<name>" subscription in subscribeTopics.
     */
    private static final String[] TOPICS = { "global" };

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
       SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);

        try {

            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    "GCM", null);
            sharedPreferences.edit().putString(QuickstartPreferences.Registration_Token, token).apply();
            Log.i(TAG, "GCM Registration Token: " + token);

            sendRegistrationToServer(token);

            subscribeTopics(token);

            // Set true only after the token is saved and every topic is subscribed; any exception
            // thrown earlier skips this line.
            sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, true).apply();
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            // Any exception lands here and marks the token as not sent, including an IOException
            // from getToken or subscribe.
            sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false).apply();
        }
        // Sent after both success and failure, so receivers must check SENT_TOKEN_TO_SERVER rather
        // than treat the broadcast as success.
        Intent registrationComplete = new Intent(QuickstartPreferences.REGISTRATION_COMPLETE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    private void sendRegistrationToServer(String token) {
    }

    private void subscribeTopics(String token) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : TOPICS) {
            // An IOException on one topic stops the loop and propagates to the catch in
            // onHandleIntent.
            pubSub.subscribe(token, "/topics/" + topic, null);
        }

    }

}
