// Stand-in for the Android support transition library's TransitionManager: no animation; the
// callers change the views themselves.
package android.support.transition;

import android.view.ViewGroup;

public class TransitionManager {
    public static void beginDelayedTransition(ViewGroup sceneRoot) {
    }
}
