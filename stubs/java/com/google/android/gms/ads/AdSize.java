// Stand-in for the Google Mobile Ads AdSize (real name); a is the banner size.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize a = new AdSize();
}
