package com.lannevel.musicplayer.artist.main_classes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.lannevel.musicplayer.artist.R;

/**
 * Shows an interstitial ad before opening MainActivity; the app moves on when the ad is closed or
 * fails to load, unless the user has left the splash screen with back before that.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_layout);

        ProgressBar progressBar = findViewById(R.id.seekBarOfCover);
        //загрузка рекламы
        InterstitialAd mInterstitialAd = new InterstitialAd(this);

        mInterstitialAd.setAdUnitId(getString(R.string.ad_unit_id));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // The listener is set after loadAd; the callbacks arrive later on the main thread, so none
        // are missed.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Код для отображения межстраничной рекламы готов к выполнению.
                if (mInterstitialAd.isLoaded() && !isFinishing()) {
                    progressBar.setVisibility(View.GONE);
                    mInterstitialAd.show();
                }
            }

            @Override
            public void onAdClosed() {
                //запуск следующей активити
                startNewActivity();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                //запуск следующей активити
                startNewActivity();
            }
        });

    }

    /**
     * Finishes the splash so that pressing back from MainActivity does not return to it.
     */
    private void startNewActivity() {
        if (isFinishing()) return;
        Intent intent = new Intent(this, MainActivity.class);
        finish();
        startActivity(intent);
    }
}
