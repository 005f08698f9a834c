package com.veltavel.keyboard.keyboard.emoji;

import com.google.android.gms.ads.n;

public class Augsapp extends androidx.multidex.MultiDexApplication {
    @Override
    public void onCreate() {
        // super.onCreate runs before n.a receives this object.
        super.onCreate();
        n.a(this, "YOUR_ADMOB_APP_ID");
    }

}
