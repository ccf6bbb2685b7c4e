package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' listener (not served here). a() is its "ad loaded" call, under the
 * name that the app's code uses; the stand-in loads no ad, so it is never called.
 */
public abstract class AdListener {
    public void a() {
    }
}
