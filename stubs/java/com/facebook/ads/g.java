// Stand-in for the Audience Network banner AdView (obfuscated name g): an empty FrameLayout whose load reports
// success (a(ad)) on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class g extends FrameLayout implements a_2 {
    private d listener;

    public g(Context context, String placementId, f size) { super(context); }

    public void setAdListener(d listener) { this.listener = listener; }

    /** loadAd */
    public void a() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.a(this);
        });
    }
}
