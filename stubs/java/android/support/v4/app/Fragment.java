// Stand-in for the Android support library's Fragment: a plain class with the lifecycle members under their real and
// obfuscated names. The host (FragmentManager) calls the real names; onAttach -> a(Context), onCreateView -> a(...).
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

    public void onAttach(Context context) {
        a(context);
    }

    /** onAttach (obfuscated): stores the host. */
    public void a(Context context) {
        this.context = context;
        host = context instanceof Activity ? (Activity) context : null;
    }

    /** onCreate. */
    public void a(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    /** onCreateView (obfuscated). */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** onDestroy: sent by the host activity's onDestroy before d(). */
    public void w() {
    }

    /** onDetach: the host is gone afterwards. */
    public void d() {
        context = null;
        host = null;
    }

    /** onOptionsItemSelected. */
    public boolean a(MenuItem item) {
        return false;
    }

    /** startActivity. */
    public void a(Intent intent) {
        host.startActivity(intent);
    }

    /** getContext. */
    public Context G_() {
        return context;
    }

    /** getActivity. */
    public Activity l() {
        return host;
    }

    /** getResources. */
    public Resources m() {
        return context.getResources();
    }

    public Resources getResources() {
        return m();
    }
}
