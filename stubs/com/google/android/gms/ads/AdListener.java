// Stand-in for the Google Mobile Ads SDK (not served here, and ad services are not rebuilt): the ad events a caller may override.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
