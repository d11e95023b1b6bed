// Stand-in for the Android support library's AppCompatActivity: a framework Activity that
// owns the fragment manager, wraps the framework action bar and takes a Toolbar as action bar.
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {
    private FragmentManager fragmentManager;

    /** One manager per activity. */
    public FragmentManager getSupportFragmentManager() {
        if (fragmentManager == null) {
            fragmentManager = new FragmentManager(this);
        }
        return fragmentManager;
    }

    /** Null when the window has no action bar. */
    public ActionBar getSupportActionBar() {
        // A new wrapper on every call here; the real activity keeps one action bar instance.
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
