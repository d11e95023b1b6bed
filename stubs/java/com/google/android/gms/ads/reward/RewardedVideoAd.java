// Stand-in for the Google Mobile Ads RewardedVideoAd: see standin.FullScreenAd; closing grants a reward of 1
// (onRewarded) and then reports onRewardedVideoAdClosed().
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

import standin.FullScreenAd;

public class RewardedVideoAd {
    private RewardedVideoAdListener listener;
    private final FullScreenAd ad;

    public RewardedVideoAd(Context context) {
        ad = new FullScreenAd(context, () -> {
            if (listener != null) listener.onRewardedVideoAdLoaded();
        }, () -> {
            if (listener != null) {
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoStarted();
            }
        }, () -> {
            if (listener != null) listener.onRewardedVideoAdLeftApplication();
        }, () -> {
            if (listener != null) {
                listener.onRewarded(() -> 1);
                listener.onRewardedVideoAdClosed();
            }
        });
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) { this.listener = listener; }

    public void loadAd(String adUnitId, AdRequest request) { ad.load(); }

    public boolean isLoaded() { return ad.isLoaded(); }

    public void show() { ad.show(); }

    public void pause(Context context) {}

    public void resume(Context context) {}

    public void destroy(Context context) {}
}
