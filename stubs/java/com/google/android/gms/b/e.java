// Stand-in for the Play-services Task (obfuscated name e; Task extends it): completes once, then calls its listeners
// on the main looper. Activity-bound listeners are dropped once their activity is destroyed.
package com.google.android.gms.b;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class e<T> {
    public interface CompleteListener<T> {
        void onComplete(e<T> task);
    }

    public interface FailureListener {
        void onFailure(Exception exception);
    }

    private final List<Runnable> listeners = new ArrayList<>();
    private boolean complete;
    private Exception exception;

    /** isSuccessful */
    public boolean b() { return complete && exception == null; }

    public e<T> a(Activity activity, CompleteListener<T> listener) {
        return listen(() -> {
            if (!activity.isDestroyed()) listener.onComplete(this);
        });
    }

    public e<T> a(FailureListener listener) {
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

    protected e<T> listen(Runnable listener) {
        if (complete) new Handler(Looper.getMainLooper()).post(listener);
        else listeners.add(listener);
        return this;
    }
}
