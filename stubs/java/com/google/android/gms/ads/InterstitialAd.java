// Stand-in for the Google Mobile Ads InterstitialAd (real name): see standin.FullScreenAd.
package com.google.android.gms.ads;

import android.content.Context;

import standin.FullScreenAd;

public class InterstitialAd {
    private AdListener listener = new AdListener() {};
    private final FullScreenAd ad;

    public InterstitialAd(Context context) {
        ad = new FullScreenAd(context, () -> listener.b(), () -> listener.a(), () -> listener.d(), () -> listener.c());
    }

    public void setAdUnitId(String adUnitId) {}

    public void setAdListener(AdListener listener) { this.listener = listener; }

    public void loadAd(AdRequest request) { ad.load(); }

    /** isLoaded */
    public boolean a() { return ad.isLoaded(); }

    /** isLoading */
    public boolean b() { return ad.isLoading(); }

    /** show */
    public void c() { ad.show(); }
}
