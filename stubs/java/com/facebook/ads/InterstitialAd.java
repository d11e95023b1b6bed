// Stand-in for the Audience Network InterstitialAd (real name): see standin.FullScreenAd. Show reports d(ad)
// displayed, Visit b(ad) clicked, Close e(ad) dismissed.
package com.facebook.ads;

import android.content.Context;

import standin.FullScreenAd;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;
    private final FullScreenAd ad;

    public InterstitialAd(Context context, String placementId) {
        ad = new FullScreenAd(context, () -> {
            if (listener != null) listener.a(this);
        }, () -> {
            if (listener != null) listener.d(this);
        }, () -> {
            if (listener != null) listener.b(this);
        }, () -> {
            if (listener != null) listener.e(this);
        });
    }

    public void setAdListener(InterstitialAdListener listener) { this.listener = listener; }

    /** loadAd */
    public void a() { ad.load(); }

    /** loadAd again (after an error) */
    public void b() { ad.load(); }

    /** isAdLoaded */
    public boolean c() { return ad.isLoaded(); }

    /** show */
    public void d() { ad.show(); }
}
