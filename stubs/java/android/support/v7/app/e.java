// Stand-in for the Android support library's AppCompatActivity (obfuscated name e): a framework Activity that
// owns the fragment manager, wraps the framework action bar and takes a Toolbar as action bar.
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;

public class e extends Activity {
    private FragmentManager fragmentManager;

    /** getSupportFragmentManager: one manager per activity. */
    public FragmentManager f() {
        if (fragmentManager == null) {
            fragmentManager = new FragmentManager(this);
        }
        return fragmentManager;
    }

    /** getSupportActionBar: null when the window has no action bar. */
    public ActionBar w_() {
        android.app.ActionBar bar = getActionBar();
        return bar == null ? null : new ActionBar(bar);
    }

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    @Override
    protected void onDestroy() {
        if (fragmentManager != null) {
            fragmentManager.dispatchDestroy();
        }
        super.onDestroy();
    }
}
