/*
 * Holds the Facebook placement and AdMob unit ids, as mutable static strings, that the banner and
 * interstitial loaders read.
 */
package com.veltavel.keyboard.keyboard.emoji;

public class AdIds {
    public static String facebookBannerPlacement = "YOUR_FACEBOOK_BANNER_PLACEMENT_ID";
    public static String facebookInterstitialPlacement = "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID";
    public static String adMobBannerUnit = "YOUR_ADMOB_BANNER_UNIT_ID";
    public static String adMobInterstitialUnit = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
}
