// Stand-in for the Android support library's AppCompatDelegate (obfuscated name g); vectors need no switch here.
package android.support.v7.app;

public class g {
    /** setCompatVectorFromResourcesEnabled. */
    public static void a(boolean enabled) {
    }
}
