/* Stand-in for Firebase Crash Reporting's FirebaseCrash: reports go to the device log instead of a server. */
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {
    private static final String TAG = "FirebaseCrash";

    private FirebaseCrash() {
    }

    public static void report(Throwable throwable) {
        Log.e(TAG, "Crash report", throwable);
    }
}
