// Stand-in for the Audience Network InterstitialAdListener (obfuscated name k): adds d displayed, e dismissed.
package com.facebook.ads;

public interface k extends d {
    void d(a_2 ad);

    void e(a_2 ad);
}
