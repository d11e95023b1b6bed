// Stand-in for the Play-services Task: completes once, then calls its listeners on the main looper. Activity-bound
// listeners are dropped once their activity is destroyed.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<T> {
    private final List<Runnable> listeners = new ArrayList<>();
    private boolean complete;
    private Exception exception;

    public boolean isSuccessful() { return complete && exception == null; }

    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        return listen(() -> {
            if (!activity.isDestroyed()) listener.onComplete(this);
        });
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        return listen(() -> {
            if (exception != null) listener.onFailure(exception);
        });
    }

    /** Completes the task (exception null = success) and calls the listeners. */
    public void complete(Exception exception) {
        this.exception = exception;
        complete = true;
        for (Runnable listener : listeners) listener.run();
        listeners.clear();
    }

    private Task<T> listen(Runnable listener) {
        if (complete) new Handler(Looper.getMainLooper()).post(listener);
        else listeners.add(listener);
        return this;
    }
}
