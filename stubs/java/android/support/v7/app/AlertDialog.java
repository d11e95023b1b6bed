// Stand-in for the Android support library's AlertDialog (real name) and AlertDialog.Builder; the work is in d and d.a,
// the builder only narrows the return types.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class AlertDialog extends d {

    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder extends d.a {

        public Builder(Context context) {
            super(context);
        }

        @Override public Builder setIcon(int iconId) { return (Builder) super.setIcon(iconId); }
        @Override public Builder setTitle(CharSequence title) { return (Builder) super.setTitle(title); }
        @Override public Builder setMessage(CharSequence message) { return (Builder) super.setMessage(message); }
        @Override public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return (Builder) super.setPositiveButton(text, listener);
        }
        @Override public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return (Builder) super.setNegativeButton(text, listener);
        }
        @Override public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return (Builder) super.setNeutralButton(text, listener);
        }
        @Override public Builder setCustomTitle(View customTitleView) { return (Builder) super.setCustomTitle(customTitleView); }
        @Override public Builder setView(View view) { return (Builder) super.setView(view); }
        @Override public Builder setCancelable(boolean cancelable) { return (Builder) super.setCancelable(cancelable); }
        @Override public AlertDialog create() { return (AlertDialog) super.create(); }
        @Override public AlertDialog show() { return (AlertDialog) super.show(); }
    }
}
