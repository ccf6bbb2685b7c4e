package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads' interstitial (not served here; ad services are not rebuilt).
 * It answers "no ad": nothing loads, isLoaded is false and the listener is never told.
 */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * Shows nothing, unlike the library, which displays a loaded ad.
     */
    public void show() {
    }
}
