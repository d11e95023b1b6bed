// Stand-in for the Google Mobile Ads AdListener (obfuscated name a_2): b() loaded, c() closed, a() opened,
// d() the user clicked the ad and left, a(int) failed; all no-ops.
package com.google.android.gms.ads;

public abstract class a_2 {
    public void a() {}

    public void a(int errorCode) {}

    public void b() {}

    public void c() {}

    public void d() {}

    public void e() {}

    public void f() {}
}
