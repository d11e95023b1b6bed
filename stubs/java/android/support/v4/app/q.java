// Stand-in for the Android support library's FragmentPagerAdapter (obfuscated name q): pages are fragments attached
// through the FragmentManager; their views become the pager's pages.
package android.support.v4.app;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class q extends PagerAdapter {
    private final FragmentManager manager;

    public q(FragmentManager manager) {
        this.manager = manager;
    }

    /** getItem. */
    public abstract Fragment a(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = a(position);
        manager.attach(fragment, container);
        return fragment;
    }

    @Override
    public View getPageView(Object object) {
        return ((Fragment) object).view;
    }
}
