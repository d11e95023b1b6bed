// Stand-in for the Android support library's FragmentManager: attaches fragments to its activity, creates their
// views and passes the activity's destruction on to them.
package android.support.v4.app;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    private final Activity activity;
    private final List<Fragment> fragments = new ArrayList<>();

    public FragmentManager(Activity activity) {
        this.activity = activity;
    }

    void attach(Fragment fragment, ViewGroup container) {
        if (fragments.contains(fragment)) {
            return;
        }
        fragments.add(fragment);
        fragment.onAttach(activity);
        fragment.onCreate(null);
        fragment.view = fragment.onCreateView(activity.getLayoutInflater(), container, null);
    }

    /** Called from the activity's onDestroy: onDestroy() then onDetach() on every attached fragment. */
    public void dispatchDestroy() {
        for (Fragment fragment : new ArrayList<>(fragments)) {
            fragment.onDestroy();
            fragment.onDetach();
        }
        fragments.clear();
    }
}
