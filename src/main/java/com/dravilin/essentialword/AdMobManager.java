/*
 * Keeps one interstitial ad object, built on the application context, loading one ad ahead of
 * need. A screen calls showInterstitialAd with a listener. If an ad is ready, it is shown and the
 * listener is kept until the ad closes. Otherwise the listener hears onAdNotLoaded at once and a
 * new load starts. Each close starts the next load, and a raised adRequest makes the next loaded
 * ad show itself.
 */
package com.dravilin.essentialword;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Keeps one interstitial loading ahead and shows it at the screens' ad gates.
 */
public class AdMobManager {
    private static AdMobManager mInstance;
    /**
     * Raised when an ad was asked for while none was ready: the next ad that loads shows itself.
     */
    public boolean adRequest = false;
    private InterstitialAd mInterstitialAd;
    private IInterstitialListener mListener;

    private AdMobManager(Context context) {
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (adRequest) {
                    adRequest = false;
                    mInterstitialAd.show();
                }
            }

            @Override
            public void onAdClosed() {
                // The listener is copied and cleared before the reload and the callback. This way
                // each listener hears onAdClosed once, and a listener set by a show started inside
                // the callback is not wiped.
                IInterstitialListener listener = mListener;
                mListener = null;
                loadAd();
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
        loadAd();
    }

    /**
     * The instance is made on the first call; later calls ignore the activity they pass.
     */
    public static AdMobManager getInstance(Activity activity) {
        if (mInstance == null)
            mInstance = new AdMobManager(activity.getApplicationContext());
        return mInstance;
    }

    private void loadAd() {
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void showInterstitialAd(IInterstitialListener listener) {
        if (mInterstitialAd.isLoaded()) {
            mListener = listener;
            mInterstitialAd.show();
        } else {
            // The listener must not be null on this path, since it is called directly; on the
            // shown path a null listener is allowed because onAdClosed checks it.
            listener.onAdNotLoaded();
            loadAd();
        }
    }

    public interface IInterstitialListener {
        void onAdClosed();

        void onAdNotLoaded();
    }
}
