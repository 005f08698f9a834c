// Stand-in for the Facebook Audience Network SDK, which no registry here serves: no network, no real ads.
package com.facebook.ads;

/** Something that loads as an ad: a banner or an interstitial. */
public interface Ad {
}
