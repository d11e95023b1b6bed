// Stand-in for the Android support library's AppCompatActivity (real name); everything lives in e.
package android.support.v7.app;

public class AppCompatActivity extends e {
}
