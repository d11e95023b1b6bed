// Stand-in for the Google Mobile Ads AdListener; all no-ops.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdOpened() {}

    public void onAdLoaded() {}

    public void onAdClosed() {}

    /** The user clicked the ad and left the app. */
    public void onAdLeftApplication() {}

    public void onAdClicked() {}

    public void onAdImpression() {}

    public void onAdFailedToLoad(int errorCode) {}
}
