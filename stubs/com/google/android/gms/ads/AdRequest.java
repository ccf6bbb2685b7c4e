package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads, which no registry here serves; ad services are not rebuilt.
 * A request that no ad server answers.
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
