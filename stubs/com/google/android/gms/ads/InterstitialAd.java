// Stand-in for Google Mobile Ads' InterstitialAd (play-services-ads is not served here). It serves no
// ads: loadAd answers later on the main looper, with onAdFailedToLoad when no ad unit id was set and
// otherwise onAdLoaded; show() displays nothing and answers onAdClosed on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public final class InterstitialAd {

    private static final int ERROR_CODE_INVALID_REQUEST = 1;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mAdUnitId;
    private AdListener mAdListener;
    private boolean mLoaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        mHandler.post(() -> {
            // With no ad unit id this gives a failed load; the real loadAd throws
            // IllegalStateException.
            if (TextUtils.isEmpty(mAdUnitId)) {
                if (mAdListener != null) mAdListener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
                return;
            }
            mLoaded = true;
            if (mAdListener != null) mAdListener.onAdLoaded();
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        mHandler.post(() -> {
            if (mAdListener != null) mAdListener.onAdClosed();
        });
    }
}
