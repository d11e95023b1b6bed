// Stand-in for the Android support library's ViewPropertyAnimatorListener (obfuscated member names).
package android.support.v4.view;

import android.view.View;

public interface ViewPropertyAnimatorListener {
    /** onAnimationStart. */
    void a(View view);

    /** onAnimationEnd. */
    void b(View view);

    /** onAnimationCancel. */
    void c(View view);
}
