/* Stand-in for Google Mobile Ads' MobileAds: ads are an outside service, so initialising does nothing. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }
}
