// Stand-in for the Android support library's DrawerLayout: a FrameLayout whose first child is the content and whose
// second child is the drawer, hidden until opened (no sliding).
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class DrawerLayout extends FrameLayout {
    private final List<DrawerListener> listeners = new ArrayList<>();

    public interface DrawerListener {
        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
    }

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 1) {
            getChildAt(1).setVisibility(GONE);
        }
    }

    private View drawer() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    public void addDrawerListener(DrawerListener listener) {
        listeners.add(listener);
    }

    /**
     * The gravity argument is ignored and the second child is always the drawer, while the support
     * DrawerLayout finds the drawer by its layout gravity.
     */
    public boolean isDrawerOpen(int gravity) {
        View drawer = drawer();
        return drawer != null && drawer.getVisibility() == VISIBLE;
    }

    public void openDrawer(int gravity) {
        setDrawer(true);
    }

    public void closeDrawer(int gravity) {
        setDrawer(false);
    }

    private void setDrawer(boolean open) {
        View drawer = drawer();
        if (drawer == null || isDrawerOpen(0) == open) {
            return;
        }
        // The drawer shows or hides at once, while the support library slides it in and out with
        // an animation.
        drawer.setVisibility(open ? VISIBLE : GONE);
        for (DrawerListener listener : new ArrayList<>(listeners)) {
            if (open) {
                listener.onDrawerOpened(drawer);
            } else {
                listener.onDrawerClosed(drawer);
            }
        }
    }
}
