// Stand-in for the Android support library's ContextCompat (obfuscated name a_2).
package android.support.v4.a;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class a_2 {
    /** getDrawable. */
    public static Drawable a(Context context, int id) {
        return context.getDrawable(id);
    }

    /** getColor. */
    public static int c(Context context, int id) {
        return context.getColor(id);
    }
}
