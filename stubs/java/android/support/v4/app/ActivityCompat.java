// Stand-in for the Android support library's ActivityCompat: the ContextCompat helpers.
package android.support.v4.app;

import android.support.v4.content.ContextCompat;

public class ActivityCompat extends ContextCompat {
}
