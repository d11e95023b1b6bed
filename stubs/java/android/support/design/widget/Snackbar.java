// Stand-in for the Android support design library's Snackbar: a bar with a text and an
// action button at the bottom of the activity's content view; LENGTH_LONG hides itself after 2.75 s; one at a time.
package android.support.design.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Snackbar {
    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;
    private static Snackbar current;

    private final ViewGroup parent;
    private final LinearLayout view;
    private final Button action;
    private final int duration;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = this::dismiss;
    private boolean shown;

    private Snackbar(View anchor, CharSequence text, int duration) {
        Context context = anchor.getContext();
        View content = anchor.getRootView().findViewById(android.R.id.content);
        // Always the content view; the library walks up from the given view to the nearest
        // CoordinatorLayout or content frame.
        parent = content instanceof ViewGroup ? (ViewGroup) content : (ViewGroup) anchor.getRootView();
        this.duration = duration;
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        view = new LinearLayout(context);
        view.setBackgroundColor(0xFF323232);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setPadding(pad, pad / 2, pad, pad / 2);
        TextView message = new TextView(context);
        message.setId(id(context, "snackbar_text"));
        message.setTextColor(Color.WHITE);
        message.setText(text);
        view.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        action = new Button(context, null, android.R.attr.borderlessButtonStyle);
        action.setId(id(context, "snackbar_action"));
        action.setTextColor(0xFFFFC107);
        action.setVisibility(View.GONE);
        view.addView(action);
    }

    private static int id(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        return new Snackbar(view, text, duration);
    }

    public static Snackbar make(View view, int resId, int duration) {
        return make(view, view.getResources().getText(resId), duration);
    }

    public View getView() {
        return view;
    }

    /**
     * Shows the button even for empty text or a null listener, a case the library answers by
     * hiding it.
     */
    public Snackbar setAction(CharSequence text, View.OnClickListener listener) {
        action.setText(text);
        action.setVisibility(View.VISIBLE);
        action.setOnClickListener(v -> {
            listener.onClick(v);
            dismiss();
        });
        return this;
    }

    public Snackbar setAction(int resId, View.OnClickListener listener) {
        return setAction(view.getResources().getText(resId), listener);
    }

    /** Replaces the snackbar on screen. */
    public void show() {
        if (current != null && current != this) {
            current.dismiss();
        }
        current = this;
        if (!shown) {
            // Added at once with no slide-in animation, unlike the library.
            parent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            shown = true;
        }
        handler.removeCallbacks(timeout);
        if (duration != LENGTH_INDEFINITE) {
            // Positive durations also wait 1500 ms here, where the library waits that many
            // milliseconds.
            handler.postDelayed(timeout, duration == LENGTH_LONG ? 2750 : 1500);
        }
    }

    public void dismiss() {
        handler.removeCallbacks(timeout);
        if (shown) {
            parent.removeView(view);
            shown = false;
        }
        if (current == this) {
            current = null;
        }
    }

    public boolean isShown() {
        return shown;
    }
}
