/*
 * Stand-in for Google Mobile Ads' request: it carries nothing here; see RewardedAd.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
