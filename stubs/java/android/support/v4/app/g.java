// Stand-in for the Android support library's Fragment subclass under the obfuscated name g.
package android.support.v4.app;

public class g extends Fragment {
}
