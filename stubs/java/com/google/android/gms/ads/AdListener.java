// Stand-in for the Google Mobile Ads AdListener (real name): b() loaded, c() closed, a() opened,
// d() the user clicked the ad and left, onAdFailedToLoad(int) failed; all no-ops.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void a() {}

    public void b() {}

    public void c() {}

    public void d() {}

    public void e() {}

    public void onAdFailedToLoad(int errorCode) {}
}
