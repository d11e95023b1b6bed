// Stand-in for the Android support library's ViewPager: pages within the offscreen limit are made at once and kept;
// only the current page is visible. No swiping; setCurrentItem switches pages and tells the listeners.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ViewPager extends FrameLayout {
    private PagerAdapter adapter;
    private int current;
    private int offscreenLimit = 1;
    private final Map<Integer, Object> pages = new TreeMap<>();
    private final List<OnPageChangeListener> listeners = new ArrayList<>();

    public interface OnPageChangeListener {
        void onPageScrollStateChanged(int state);

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);
    }

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOffscreenPageLimit(int limit) {
        offscreenLimit = Math.max(1, limit);
        populate();
    }

    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        // A null adapter throws here; the library accepts null to clear the pager.
        adapter.pager = this;
        current = 0;
        populate();
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int item) {
        if (adapter == null) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        if (item == current) {
            return;
        }
        current = item;
        populate();
        for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
            listener.onPageSelected(item);
            listener.onPageScrolled(item, 0f, 0);
        }
    }

    private void populate() {
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        for (int i = Math.max(0, current - offscreenLimit); i < count && i <= current + offscreenLimit; i++) {
            if (!pages.containsKey(i)) {
                Object page = adapter.instantiateItem(this, i);
                View view = adapter.getPageView(page);
                if (view != null && view.getParent() == null) {
                    addView(view);
                }
                pages.put(i, page);
            }
        }
        // Pages that fall outside the limit are kept; the library destroys them.
        for (Map.Entry<Integer, Object> page : pages.entrySet()) {
            View view = adapter.getPageView(page.getValue());
            if (view != null) {
                view.setVisibility(page.getKey() == current ? VISIBLE : GONE);
            }
        }
    }

    void dataSetChanged() {
        for (Object page : new ArrayList<>(pages.values())) {
            // The result is ignored, so no page is removed or moved; the library drops pages that
            // answer POSITION_NONE and repopulates.
            adapter.getItemPosition(page);
        }
    }
}
