package com.selletec.flexicash.helper;

import android.app.Activity;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;

/**
 * Builds the app's dialogs and snackbars.
 */
public class DialogHelper {

    /**
     * Arguments 5, 6 and 7 label the positive, negative and neutral buttons. Callers wire the
     * buttons when the dialog shows and hide those without a label. The last argument is unused.
     */
    public static AlertDialog.Builder createDialog(Activity activity, int icon, String title, String message,
                                                   String positive, String negative, String neutral, String extra) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(icon);
        builder.setTitle(title);
        builder.setMessage(message);
        // No button gets a listener here, so until a caller sets one, a tap only dismisses the
        // dialog.
        builder.setPositiveButton(positive, null);
        builder.setNegativeButton(negative, null);
        builder.setNeutralButton(neutral, null);
        return builder;
    }

    /** A dialog holding the given layout; not shown yet. */
    public static AlertDialog inflateDialog(Activity activity, int layout) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Inflating with a null parent drops the root's layout params, so the dialog sizes the
        // view itself.
        builder.setView(activity.getLayoutInflater().inflate(layout, null));
        return builder.create();
    }

    /** An indefinite snackbar on the activity's content view; callers add the action. */
    public static Snackbar createSnackbar(Activity activity, String message) {
        // LENGTH_INDEFINITE stays until it is dismissed or replaced, so callers must dismiss it.
        return Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE);
    }
}
