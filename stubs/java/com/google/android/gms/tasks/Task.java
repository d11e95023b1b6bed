// Stand-in for the Play-services Task (real name), sharing the obfuscated e's completion logic.
package com.google.android.gms.tasks;

import android.app.Activity;

import com.google.android.gms.b.e;

public class Task<T> extends e<T> {
    public boolean isSuccessful() { return b(); }

    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        listen(() -> {
            if (!activity.isDestroyed()) listener.onComplete(this);
        });
        return this;
    }
}
