// Stand-in for the Facebook Audience Network SDK, which no registry here serves: no network, no real ads.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/** A banner: a plain view with the word "Ad". A load answers later on the main thread. */
public class AdView extends TextView implements Ad {
    private final String placementId;
    private AdListener listener;

    /**
     * The size argument is ignored here, unlike the SDK, where it sets the banner's height.
     */
    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        this.placementId = placementId;
        setText("Ad");
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Loaded, or an error when the placement id is blank. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (placementId.trim().isEmpty()) listener.onError(this, new AdError());
            else listener.onAdLoaded(this);
        });
    }
}
