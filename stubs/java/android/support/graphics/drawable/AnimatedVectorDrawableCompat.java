// Stand-in for the Android support library's AnimatedVectorDrawableCompat: wraps the framework drawable of the
// resource and starts/stops it when it is animatable.
package android.support.graphics.drawable;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

public class AnimatedVectorDrawableCompat extends DrawableWrapper implements Animatable {

    private AnimatedVectorDrawableCompat(Drawable drawable) {
        super(drawable);
    }

    public static AnimatedVectorDrawableCompat create(Context context, int resId) {
        return new AnimatedVectorDrawableCompat(context.getDrawable(resId));
    }

    @Override
    public void start() {
        if (getDrawable() instanceof Animatable) {
            ((Animatable) getDrawable()).start();
        }
    }

    @Override
    public void stop() {
        if (getDrawable() instanceof Animatable) {
            ((Animatable) getDrawable()).stop();
        }
    }

    @Override
    public boolean isRunning() {
        return getDrawable() instanceof Animatable && ((Animatable) getDrawable()).isRunning();
    }
}
