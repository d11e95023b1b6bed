// Stand-in for the sliding-up-panel library's SlidingUpPanelLayout: a vertical layout with the main content (first
// child) above the panel (second child). The panel shows a 68dp strip when COLLAPSED, half the height when ANCHORED,
// all of it when EXPANDED and nothing when HIDDEN. No dragging.
package com.sothree.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class SlidingUpPanelLayout extends LinearLayout {
    private final List<PanelSlideListener> listeners = new ArrayList<>();
    private PanelState state = PanelState.COLLAPSED;

    public enum PanelState {
        EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING
    }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        arrange();
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        listeners.add(listener);
    }

    public PanelState getPanelState() {
        return state;
    }

    public void setPanelState(PanelState newState) {
        if (newState == state || newState == PanelState.DRAGGING) {
            return;
        }
        PanelState previous = state;
        state = newState;
        arrange();
        View panel = getChildAt(1);
        float offset = newState == PanelState.ANCHORED || newState == PanelState.EXPANDED ? 1f : 0f;
        for (PanelSlideListener listener : new ArrayList<>(listeners)) {
            listener.onPanelSlide(panel, offset);
            listener.onPanelStateChanged(panel, previous, newState);
        }
    }

    private void arrange() {
        if (getChildCount() < 2) {
            return;
        }
        boolean expanded = state == PanelState.EXPANDED;
        boolean collapsed = state == PanelState.COLLAPSED;
        int peek = (int) (68 * getResources().getDisplayMetrics().density);
        getChildAt(0).setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, expanded ? 0f : 1f));
        View panel = getChildAt(1);
        panel.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, collapsed ? peek : 0, collapsed ? 0f : 1f));
        panel.setVisibility(state == PanelState.HIDDEN ? GONE : VISIBLE);
    }
}
