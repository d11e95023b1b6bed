// Stand-in for the Audience Network AdListener (real name): a loaded, b clicked, c impression, onError.
package com.facebook.ads;

public interface AdListener {
    void a(Ad ad);

    void b(Ad ad);

    void c(Ad ad);

    void onError(Ad ad, AdError error);
}
