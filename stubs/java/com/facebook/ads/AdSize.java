// Stand-in for the Audience Network AdSize: BANNER_HEIGHT_50 is the banner size.
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
}
