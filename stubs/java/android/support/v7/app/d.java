// Stand-in for the Android support library's AlertDialog (obfuscated name d) and its builder d.a.
// A framework AlertDialog; every builder creates android.support.v7.app.AlertDialog instances.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

public class d extends android.app.AlertDialog {

    protected d(Context context) {
        super(context);
    }

    /** getButton. */
    public Button a(int which) {
        return getButton(which);
    }

    /** AlertDialog.Builder (obfuscated). */
    public static class a {
        private final Context context;
        private int icon;
        private CharSequence title;
        private CharSequence message;
        private View customTitle;
        private View view;
        private final CharSequence[] labels = new CharSequence[3];
        private final DialogInterface.OnClickListener[] listeners = new DialogInterface.OnClickListener[3];
        private boolean cancelable = true;

        public a(Context context) {
            this.context = context;
        }

        public a setIcon(int iconId) {
            icon = iconId;
            return this;
        }

        public a setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public a setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        private a button(int index, CharSequence text, DialogInterface.OnClickListener listener) {
            labels[index] = text;
            listeners[index] = listener;
            return this;
        }

        public a setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return button(0, text, listener);
        }

        public a setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return button(1, text, listener);
        }

        public a setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return button(2, text, listener);
        }

        public a setCustomTitle(View customTitleView) {
            customTitle = customTitleView;
            return this;
        }

        public a setView(View view) {
            this.view = view;
            return this;
        }

        public a setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** setCancelable. */
        public a a(boolean cancelable) {
            return setCancelable(cancelable);
        }

        /** setPositiveButton. */
        public a a(CharSequence text, DialogInterface.OnClickListener listener) {
            return setPositiveButton(text, listener);
        }

        /** setCustomTitle. */
        public a a(View customTitleView) {
            return setCustomTitle(customTitleView);
        }

        /** setView. */
        public a b(View view) {
            return setView(view);
        }

        public d create() {
            AlertDialog dialog = new AlertDialog(context);
            if (icon != 0) {
                dialog.setIcon(icon);
            }
            if (title != null) {
                dialog.setTitle(title);
            }
            if (customTitle != null) {
                dialog.setCustomTitle(customTitle);
            }
            if (message != null) {
                dialog.setMessage(message);
            }
            if (view != null) {
                dialog.setView(view);
            }
            int[] which = {BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL};
            for (int i = 0; i < 3; i++) {
                if (labels[i] != null) {
                    dialog.setButton(which[i], labels[i], listeners[i]);
                }
            }
            dialog.setCancelable(cancelable);
            return dialog;
        }

        public d show() {
            d dialog = create();
            dialog.show();
            return dialog;
        }

        /** create. */
        public d b() {
            return create();
        }

        /** show. */
        public d c() {
            return show();
        }
    }
}
