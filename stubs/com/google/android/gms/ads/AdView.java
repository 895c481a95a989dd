// Stand-in for Google Mobile Ads' banner view (the ad service is not rebuilt here). It takes its
// request and never fills: the banner stays empty and no listener call follows.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdRequest request;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        this.request = request;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }
}
