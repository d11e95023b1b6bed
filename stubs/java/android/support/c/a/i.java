// Stand-in for the Android support library's VectorDrawableCompat (obfuscated name i): framework vector drawables.
package android.support.c.a;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class i {
    /** create. */
    public static Drawable a(Resources resources, int id, Resources.Theme theme) {
        return resources.getDrawable(id, theme);
    }
}
