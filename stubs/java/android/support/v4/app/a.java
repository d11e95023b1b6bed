// Stand-in for the Android support library's ActivityCompat (obfuscated name a). Only checkSelfPermission;
// deliberately no a(Activity, String) overload.
package android.support.v4.app;

import android.content.Context;

public class a {
    /** checkSelfPermission. */
    public static int a(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
