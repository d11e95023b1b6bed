// Stand-in for the Google Mobile Ads RewardedVideoAdListener: s_() loaded, t_() opened, u_() started,
// v_() closed.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
    void s_();

    void t_();

    void u_();

    void v_();

    void onRewarded(RewardItem item);

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void onRewardedVideoAdLeftApplication();
}
