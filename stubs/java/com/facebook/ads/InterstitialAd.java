// Stand-in for the Audience Network InterstitialAd: see standin.FullScreenAd. Show reports the ad displayed,
// Visit clicked, Close dismissed.
package com.facebook.ads;

import android.content.Context;

import standin.FullScreenAd;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;
    private final FullScreenAd ad;

    public InterstitialAd(Context context, String placementId) {
        // Never reports onError or onLoggingImpression, which the real interstitial sends on load
        // failure and on impression.
        ad = new FullScreenAd(context, () -> {
            if (listener != null) listener.onAdLoaded(this);
        }, () -> {
            if (listener != null) listener.onInterstitialDisplayed(this);
        }, () -> {
            if (listener != null) listener.onAdClicked(this);
        }, () -> {
            if (listener != null) listener.onInterstitialDismissed(this);
        });
    }

    public void setAdListener(InterstitialAdListener listener) { this.listener = listener; }

    public void loadAd() { ad.load(); }

    public boolean isAdLoaded() { return ad.isLoaded(); }

    public void show() { ad.show(); }
}
