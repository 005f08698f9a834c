// Stand-in for Google Mobile Ads, which no registry here serves: no network, no real ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/** Starts the ads SDK. */
public class MobileAds {
    /**
     * Only logs here, unlike the SDK.
     */
    public static void initialize(Context context, String appId) {
        Log.i("Ads", "Mobile ads initialised: " + appId);
    }
}
