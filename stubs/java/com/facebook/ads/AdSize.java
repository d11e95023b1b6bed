// Stand-in for the Audience Network AdSize (real name); c is the banner size.
package com.facebook.ads;

public class AdSize {
    public static final AdSize c = new AdSize();
}
