/*
 * Runs two view entrance animations. fadeInView shows a view at zero alpha and animates it to full
 * opacity through ViewCompat, optionally reporting start and end to an AnimationListener. When
 * that listener returns false, drawing cache is switched on for the fade and off afterwards.
 * reveal shows a view with a circular reveal near its right edge and forwards start, end and
 * cancel to the listener.
 */
package com.miguelcatalan.materialsearchview.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewAnimationUtils;

public class AnimationUtil {

    /**
     * Durations are in milliseconds, the unit that setDuration takes in fadeInView.
     */
    public static int ANIMATION_DURATION_SHORT = 150;
    public static int ANIMATION_DURATION_MEDIUM = 400;
    public static int ANIMATION_DURATION_LONG = 800;

    public interface AnimationListener {
        boolean onAnimationStart(View view);
        boolean onAnimationEnd(View view);
        boolean onAnimationCancel(View view);
    }

    public static void fadeInView(final View view, int duration, final AnimationListener guard) {
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0.0f);
        ViewPropertyAnimatorListener listener = null;
        if (guard != null) {
            listener = new ViewPropertyAnimatorListener() {
                @Override
                public void onAnimationStart(View view) {
                    // A false result makes fadeInView cache the view's drawing during the fade.
                    // The end callback turns the cache off only if onAnimationEnd also returns
                    // false.
                    if (!guard.onAnimationStart(view)) {
                        view.setDrawingCacheEnabled(true);
                    }
                }

                @Override
                public void onAnimationEnd(View view) {
                    if (!guard.onAnimationEnd(view)) {
                        view.setDrawingCacheEnabled(false);
                    }
                }

                @Override
                public void onAnimationCancel(View view) { }
            };
        }
        // When guard is null the fade runs with no callbacks, and a cancel is never forwarded to
        // guard.
        ViewCompat.animate(view).alpha(1.0f).setDuration(duration).setListener(listener);
    }

    @TargetApi(21)
    public static void reveal(final View view, final AnimationListener guard) {
        // reveal starts 24dp from the right edge, vertically centred
        int x = view.getWidth()
                - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                view.getResources().getDisplayMetrics());
        // The circle grows from radius 0 to the larger side. A 1080x200 px view at density 3 has
        // its centre at x = 1080 - 72 = 1008, y = 100, with end radius 1080.
        Animator reveal = ViewAnimationUtils.createCircularReveal(view,
                x,
                view.getHeight() / 2,
                0,
                Math.max(view.getWidth(), view.getHeight()));

        view.setVisibility(View.VISIBLE);
        reveal.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) { }

            @Override
            public void onAnimationStart(Animator animation) {
                // Here guard is used without a null check, so reveal needs a non-null listener,
                // and its boolean results are ignored.
                guard.onAnimationStart(view);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                guard.onAnimationEnd(view);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                guard.onAnimationCancel(view);
            }
        });

        reveal.start();
    }

}
