/*
 * Runs RegistrationIntentService's onHandleIntent directly on a created service and checks what it
 * leaves in default shared preferences, in a preferences file it reads back, and in the local
 * completion broadcast. register() first adds a new receiver that counts REGISTRATION_COMPLETE
 * broadcasts, then runs the handler, then idles the main looper so the broadcast reaches the
 * receiver before the assertions. The second test seeds an empty token so that subscribing to the
 * topic fails, and checks the service's failure path.
 */
package com.miriria.coc.tips.gcm;

import android.app.Application;
import android.content.*;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.miriria.coc.tips.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RegistrationIntentServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Each test gets a new instance, so this count starts at zero.
     */
    private int completions;

    private void register() {
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                completions++;
            }
        }, new IntentFilter(QuickstartPreferences.REGISTRATION_COMPLETE));
        Intent intent = new Intent(app, RegistrationIntentService.class);
        // The handler is called on the test thread rather than through startService, so its work
        // is done when the call returns.
        Robolectric.buildService(RegistrationIntentService.class, intent).create().get().onHandleIntent(intent);
        ShadowLooper.idleMainLooper(); // local broadcasts arrive on the main looper
    }

    @Test
    public void storesTheTokenSubscribesGlobalAndBroadcastsCompletion() {
        register();
        String token = prefs.getString(QuickstartPreferences.Registration_Token, "");
        assertFalse(token.isEmpty());
        assertTrue(prefs.getBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false));
        assertEquals(1, completions);
        // Subscribing to the global topic is checked through the topics set kept in that
        // preferences file.
        assertTrue(app.getSharedPreferences("com.google.android.gms.gcm.stand_in", 0)
                .getStringSet("topics", Collections.<String>emptySet()).contains("/topics/global"));
        // Running the service again must keep the stored token unchanged.
        register(); // a later run keeps the token
        assertEquals(token, prefs.getString(QuickstartPreferences.Registration_Token, null));
    }

    @Test
    public void aFailedSubscriptionIsRecordedAsNotSentAndStillBroadcast() {
        // The flag is preset to true so the assertion below shows the service itself wrote false,
        // rather than the default being read.
        prefs.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, true).commit();
        // an empty token makes the topic subscription throw
        app.getSharedPreferences("com.google.android.gms.iid.stand_in", 0).edit()
                .putString("token|" + app.getString(R.string.gcm_defaultSenderId) + "|GCM", "").commit();
        register();
        assertFalse(prefs.getBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, true));
        // The completion broadcast is still sent once when the subscription fails.
        assertEquals(1, completions);
    }
}
