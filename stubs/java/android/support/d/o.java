// Stand-in for the Android support transition library's TransitionManager (obfuscated name o): no animation; the
// callers change the views themselves.
package android.support.d;

import android.view.ViewGroup;

public class o {
    /** beginDelayedTransition. */
    public static void a(ViewGroup sceneRoot) {
    }
}
