package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' listener (not served here; ad services are not rebuilt). The
 * stand-in loads no ad, so onAdLoaded is never called.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }
}
