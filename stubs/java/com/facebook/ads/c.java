// Stand-in for the Audience Network AdError (obfuscated name c); a() = error code.
package com.facebook.ads;

public class c {
    private final int code;

    public c(int code) { this.code = code; }

    public int a() { return code; }
}
