// Stand-in for the Google Mobile Ads RewardedVideoAd: see standin.FullScreenAd; closing grants a reward of 1
// (onRewarded) and then reports v_().
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

import standin.FullScreenAd;

public class RewardedVideoAd {
    private RewardedVideoAdListener listener;
    private final FullScreenAd ad;

    public RewardedVideoAd(Context context) {
        ad = new FullScreenAd(context, () -> {
            if (listener != null) listener.s_();
        }, () -> {
            if (listener != null) {
                listener.t_();
                listener.u_();
            }
        }, () -> {
            if (listener != null) listener.onRewardedVideoAdLeftApplication();
        }, () -> {
            if (listener != null) {
                listener.onRewarded(() -> 1);
                listener.v_();
            }
        });
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) { this.listener = listener; }

    public void loadAd(String adUnitId, AdRequest request) { ad.load(); }

    /** isLoaded */
    public boolean a() { return ad.isLoaded(); }

    /** show */
    public void b() { ad.show(); }

    /** pause */
    public void a(Context context) {}

    /** resume */
    public void b(Context context) {}

    /** destroy */
    public void c(Context context) {}
}
