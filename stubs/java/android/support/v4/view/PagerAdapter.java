// Stand-in for the Android support library's PagerAdapter (base of FragmentPagerAdapter).
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {
    public static final int POSITION_UNCHANGED = -1;
    ViewPager pager;

    public abstract int getCount();

    public CharSequence getPageTitle(int position) {
        return null;
    }

    /** Asked for every live page on notifyDataSetChanged(). */
    public int getItemPosition(Object object) {
        return POSITION_UNCHANGED;
    }

    public void notifyDataSetChanged() {
        if (pager != null) {
            pager.dataSetChanged();
        }
    }

    public abstract Object instantiateItem(ViewGroup container, int position);

    /** The page's view for an object made by instantiateItem. */
    public abstract View getPageView(Object object);
}
