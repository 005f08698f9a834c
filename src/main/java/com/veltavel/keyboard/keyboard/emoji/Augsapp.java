package com.veltavel.keyboard.keyboard.emoji;

import com.google.android.gms.ads.MobileAds;

public class Augsapp extends androidx.multidex.MultiDexApplication {
    @Override
    public void onCreate() {
        // super.onCreate runs before MobileAds.initialize receives this object.
        super.onCreate();
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
    }

}
