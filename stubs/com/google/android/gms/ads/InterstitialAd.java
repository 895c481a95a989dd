// Stand-in for Google Mobile Ads' interstitial (the ad service is not rebuilt here). No ad ever
// fills: isLoaded stays false, so every ad gate goes on through onAdNotLoaded.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
