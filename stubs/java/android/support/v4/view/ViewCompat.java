// Stand-in for the Android support library's ViewCompat.
package android.support.v4.view;

import android.view.View;

public class ViewCompat {
    /**
     * Makes a new wrapper on every call; the library keeps one per view.
     */
    public static ViewPropertyAnimatorCompat animate(View view) {
        return new ViewPropertyAnimatorCompat(view);
    }

    public static void setNestedScrollingEnabled(View view, boolean enabled) {
        view.setNestedScrollingEnabled(enabled);
    }
}
