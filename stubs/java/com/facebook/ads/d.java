// Stand-in for the Audience Network AdListener (obfuscated name d): a loaded, b clicked, c impression, a(ad, c) error.
package com.facebook.ads;

public interface d {
    void a(a_2 ad);

    void a(a_2 ad, c error);

    void b(a_2 ad);

    void c(a_2 ad);
}
