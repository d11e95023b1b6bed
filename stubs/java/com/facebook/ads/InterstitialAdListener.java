// Stand-in for the Audience Network InterstitialAdListener (real name): adds d displayed, e dismissed.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void d(Ad ad);

    void e(Ad ad);
}
