// Stand-in for the Google Mobile Ads banner AdView (obfuscated name e): an empty FrameLayout whose load
// reports success (b()) on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class e extends FrameLayout {
    private a_2 listener;

    public e(Context context) { super(context); }

    public void setAdSize(d_2 size) {}

    public void setAdUnitId(String adUnitId) {}

    public void setAdListener(a_2 listener) { this.listener = listener; }

    /** loadAd */
    public void a(c_2 request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.b();
        });
    }
}
