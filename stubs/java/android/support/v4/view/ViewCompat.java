// Stand-in for the Android support library's ViewCompat (real name).
package android.support.v4.view;

import android.view.View;

public class ViewCompat {
    /** animate. */
    public static ViewPropertyAnimatorCompat l(View view) {
        return new ViewPropertyAnimatorCompat(view);
    }
}
