// Stand-in for Google Mobile Ads' ad listener (the ad service is not rebuilt here). The stand-in
// ads never fill, so none of these is ever called by them.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
