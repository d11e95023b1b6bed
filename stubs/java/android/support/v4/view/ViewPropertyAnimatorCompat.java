// Stand-in for the Android support library's ViewPropertyAnimatorCompat: wraps View.animate().
package android.support.v4.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

public class ViewPropertyAnimatorCompat {
    private final View view;
    private final ViewPropertyAnimator animator;

    ViewPropertyAnimatorCompat(View view) {
        this.view = view;
        animator = view.animate();
    }

    /** alpha. */
    public ViewPropertyAnimatorCompat a(float value) {
        animator.alpha(value);
        return this;
    }

    /** setDuration. */
    public ViewPropertyAnimatorCompat a(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public ViewPropertyAnimatorCompat setListener(ViewPropertyAnimatorListener listener) {
        animator.setListener(listener == null ? null : new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.a(view);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.b(view);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.c(view);
            }
        });
        return this;
    }
}
