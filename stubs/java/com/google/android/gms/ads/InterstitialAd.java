// Stand-in for the Google Mobile Ads InterstitialAd: see standin.FullScreenAd.
package com.google.android.gms.ads;

import android.content.Context;

import standin.FullScreenAd;

public class InterstitialAd {
    private AdListener listener = new AdListener() {};
    private final FullScreenAd ad;

    public InterstitialAd(Context context) {
        ad = new FullScreenAd(context, () -> listener.onAdLoaded(), () -> listener.onAdOpened(),
                () -> listener.onAdLeftApplication(), () -> listener.onAdClosed());
    }

    public void setAdUnitId(String adUnitId) {}

    public void setAdListener(AdListener listener) { this.listener = listener; }

    public void loadAd(AdRequest request) { ad.load(); }

    public boolean isLoaded() { return ad.isLoaded(); }

    public boolean isLoading() { return ad.isLoading(); }

    public void show() { ad.show(); }
}
