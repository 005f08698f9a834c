// Stand-in for Google Mobile Ads, which no registry here serves: no network, no real ads.
package com.google.android.gms.ads;

/** Told how a load ended: k() when loaded, onAdFailedToLoad when not; f() when closed. */
public abstract class AdListener {
    public void k() {
    }

    public void f() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
