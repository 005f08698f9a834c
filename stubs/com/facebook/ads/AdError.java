// Stand-in for the Facebook Audience Network SDK, which no registry here serves: no network, no real ads.
package com.facebook.ads;

/** Handed to onError when a load fails. */
public class AdError {
}
