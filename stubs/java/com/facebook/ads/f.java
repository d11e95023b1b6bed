// Stand-in for the Audience Network AdSize (obfuscated name f); c is the banner size.
package com.facebook.ads;

public class f {
    public static final f c = new f();
}
