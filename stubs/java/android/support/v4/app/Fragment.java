// Stand-in for the Android support library's Fragment: a plain class holding the lifecycle members that the host
// (FragmentManager) calls.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    private Context context;
    private Activity host;
    View view;

    public Fragment() {
    }

    /** Stores the host. */
    public void onAttach(Context context) {
        this.context = context;
        host = context instanceof Activity ? (Activity) context : null;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** Sent by the host activity's onDestroy before onDetach(). */
    public void onDestroy() {
    }

    /** The host is gone afterwards. */
    public void onDetach() {
        context = null;
        host = null;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    public void startActivity(Intent intent) {
        // Before attach or after detach this throws NullPointerException; the library throws
        // IllegalStateException.
        host.startActivity(intent);
    }

    public Context getContext() {
        return context;
    }

    public Activity getActivity() {
        return host;
    }

    public Resources getResources() {
        return context.getResources();
    }
}
