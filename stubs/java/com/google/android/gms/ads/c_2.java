// Stand-in for the Google Mobile Ads AdRequest (obfuscated name c_2) and its builder c_2.a; inert.
package com.google.android.gms.ads;

public class c_2 {
    public static class a {
        /** build */
        public c_2 a() { return new c_2(); }
    }
}
