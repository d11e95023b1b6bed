// Stand-in for the Android support library's VectorDrawableCompat: framework vector drawables.
package android.support.graphics.drawable;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class VectorDrawableCompat {
    public static Drawable create(Resources resources, int id, Resources.Theme theme) {
        return resources.getDrawable(id, theme);
    }
}
