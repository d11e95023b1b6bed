// Stand-in for the Android support library's AppCompatDelegate (real name); vectors need no switch here.
package android.support.v7.app;

public class AppCompatDelegate {
    /**
     * Empty here; the support library turns on vector loading from resources.
     */
    public static void setCompatVectorFromResourcesEnabled(boolean enabled) {
    }
}
