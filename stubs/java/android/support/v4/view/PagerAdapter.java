// Stand-in for the Android support library's PagerAdapter (base of q), with the obfuscated names its callers use.
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {
    public static final int POSITION_UNCHANGED = -1;
    ViewPager pager;

    /** getCount. */
    public abstract int b();

    /** getPageTitle. */
    public CharSequence b(int position) {
        return null;
    }

    /** getItemPosition: asked for every live page on c(). */
    public int a(Object object) {
        return POSITION_UNCHANGED;
    }

    /** notifyDataSetChanged. */
    public void c() {
        if (pager != null) {
            pager.dataSetChanged();
        }
    }

    public abstract Object instantiateItem(ViewGroup container, int position);

    /** The page's view for an object made by instantiateItem. */
    public abstract View getPageView(Object object);
}
