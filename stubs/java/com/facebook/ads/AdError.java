// Stand-in for the Audience Network AdError (real name); a() = error code.
package com.facebook.ads;

public class AdError {
    private final int code;

    public AdError(int code) { this.code = code; }

    public int a() { return code; }
}
