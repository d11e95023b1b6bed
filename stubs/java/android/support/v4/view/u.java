// Stand-in for the Android support library's ViewCompat (obfuscated name u).
package android.support.v4.view;

import android.view.View;

public class u {
    /** setNestedScrollingEnabled. */
    public static void c(View view, boolean enabled) {
        view.setNestedScrollingEnabled(enabled);
    }
}
