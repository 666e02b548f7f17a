// Stand-in for Google Mobile Ads' AdListener (play-services-ads is not served here): the callbacks
// that SplashActivity overrides, each doing nothing by default.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
