// Stand-in for the Facebook Audience Network SDK, which no registry here serves: no network, no real ads.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/** A full-screen ad; show() only logs that it was shown. A load answers later on the main thread. */
public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Loaded, or an error when the placement id is blank. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (placementId.trim().isEmpty()) listener.onError(this, new AdError());
            else listener.onAdLoaded(this);
        });
    }

    /**
     * Neither onInterstitialDisplayed nor onInterstitialDismissed is ever called here, unlike the
     * SDK, which reports both for a shown ad.
     */
    public void show() {
        Log.i("Ads", "Facebook interstitial shown: " + placementId);
    }
}
