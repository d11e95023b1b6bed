// Stand-in for the Google Mobile Ads AdSize (obfuscated name d_2); a is the banner size.
package com.google.android.gms.ads;

public class d_2 {
    public static final d_2 a = new d_2();
}
