// Stand-in for the Google Mobile Ads InterstitialAd (obfuscated name h): see standin.FullScreenAd.
package com.google.android.gms.ads;

import android.content.Context;

import standin.FullScreenAd;

public class h {
    private a_2 listener = new a_2() {};
    private final FullScreenAd ad;

    public h(Context context) {
        ad = new FullScreenAd(context, () -> listener.b(), () -> listener.a(), () -> listener.d(), () -> listener.c());
    }

    /** setAdUnitId */
    public void a(String adUnitId) {}

    /** setAdListener */
    public void a(a_2 listener) { this.listener = listener; }

    /** loadAd */
    public void a(c_2 request) { ad.load(); }

    /** isLoaded */
    public boolean a() { return ad.isLoaded(); }

    /** show */
    public void c() { ad.show(); }
}
