/*
 * Base activity for the app's screens. onCreate stores an AdMobManager from
 * AdMobManager.getInstance, the two banner hooks do nothing until a subclass overrides them, and
 * showSplashAd asks that manager for an interstitial.
 */
package com.dravilin.essentialword.Activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdView;
import com.dravilin.essentialword.AdMobManager;

public class MyActivity extends AppCompatActivity {
    public static final String TAG = MyActivity.class.getSimpleName();
    public AdMobManager adMobManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adMobManager = AdMobManager.getInstance(this);
    }

    public void setupBannerAd() {
    }

    public void setupRateBannerAd(AdView adView, ProgressBar progressBar) {

    }

    public void showSplashAd() {
        adMobManager.showInterstitialAd(new AdMobManager.IInterstitialListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdNotLoaded() {
                // Only the not-loaded path acts here, setting adRequest on the manager; closing
                // the ad does nothing.
                adMobManager.adRequest = true;
            }
        });

    }
}
