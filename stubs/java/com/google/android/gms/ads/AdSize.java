// Stand-in for the Google Mobile Ads AdSize: BANNER is the banner size.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();
}
