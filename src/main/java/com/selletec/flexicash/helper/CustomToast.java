/*
 * Builds toasts whose view is a custom layout with an icon and a text line, styled as success,
 * warning, error, bonus or info by an integer style code. The static makeText overloads inflate
 * the layout, pick the icon and background for the style, set text and duration, and keep the
 * inflated view on the toast. The setText overrides then change the text inside that kept view, so
 * they work only on toasts made through makeText.
 */
package com.selletec.flexicash.helper;

import android.content.Context;
import android.os.Build;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selletec.flexicash.R;

public class CustomToast extends Toast {
    public static int defaultStyle = 1;
    public static int lastStyle;
    /**
     * Inflated layout kept by makeText; null for a toast made directly with the constructor, which
     * makes setText throw.
     */
    private View toastView;
    /**
     * Kept from the constructor so setText(int) can resolve string resources.
     */
    private Context context;
    /**
     * Style code given to makeText; 1 to 4 pick a look, and any other value means info.
     */
    private int style;

    public CustomToast(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Style 0 matches no case in the switch, so this overload always gives the info look.
     */
    public static CustomToast makeText(Context context, String message, int duration) {
        return makeText(context, message, duration, 0);
    }

    public static CustomToast makeText(Context context, String message, int duration, int style) {

        CustomToast result = new CustomToast(context);
        LayoutInflater inflate = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the toast, not a view group, will host it.
        View v = inflate.inflate(R.layout.custom_toast_container, null);
        ImageView image = v.findViewById(R.id.icon);
        TextView tv = v.findViewById(R.id.text);

        // Codes 1 to 4 choose success, warning, error and bonus; any other code, such as 0 or 7,
        // falls to the info default.
        switch (style) {
            case 1:  // case of a successful toast
                image.setImageDrawable(VectorDrawableCompat.create(context.getResources(),
                        R.drawable.success_white, null));

                // View.setBackground exists from API 16 (Jelly Bean), so older devices get a plain
                // color instead of the shaped drawable; each case below repeats this split.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                    v.setBackground(ContextCompat.getDrawable(context,
                            R.drawable.custom_toast_success_background));
                } else {
                    v.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.colorSuccess));
                }
                break;
            case 2:  // case of a warning toast
                image.setImageDrawable(VectorDrawableCompat.create(context.getResources(),
                        R.drawable.warning, null));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                    v.setBackground(ContextCompat.getDrawable(context,
                            R.drawable.custom_toast_warn_background));
                } else {
                    v.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.colorWarning));
                }

                break;
            case 3:  // case of an error toast
                image.setImageDrawable(VectorDrawableCompat.create(context.getResources(),
                        R.drawable.error_white, null));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    v.setBackground(ContextCompat.getDrawable(context,
                            R.drawable.custom_toast_error_background));
                } else {
                    v.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.colorError));
                }

                break;
            case 4:  // case of a bonus toast
                image.setImageDrawable(VectorDrawableCompat.create(context.getResources(),
                        R.drawable.gift, null));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    v.setBackground(ContextCompat.getDrawable(context,
                            R.drawable.custom_toast_bonus_background));
                } else {
                    v.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.bonuscolor));
                }
                break;
            default:  //info toast message
                image.setImageDrawable(VectorDrawableCompat.create(context.getResources(),
                        R.drawable.info, null));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    v.setBackground(ContextCompat.getDrawable(context,
                            R.drawable.custom_toast_info_background));
                } else {
                    v.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.colorInfo));
                }
                break;
        }
        tv.setText(message);
        result.setDuration(duration);
        result.setView(v);
        // Kept so setText can find the text view again after the toast is built.
        result.toastView = v;
        result.style = style;

        return result;
    }

    @Override
    public void setText(int resId) {
        // Resolves the resource with the stored context and hands the string to
        // setText(CharSequence), so both paths share its checks.
        setText(context.getString(resId));
    }

    @Override
    public void setText(CharSequence s) {
        // Throws when there is no kept view, as for a toast made with the constructor instead of
        // makeText, or when the layout has no R.id.text view.
        if (toastView == null) {
            throw new RuntimeException("This Toast was not created with Toast.makeText()");
        }
        TextView tv = (TextView) toastView.findViewById(R.id.text);
        if (tv == null) {
            throw new RuntimeException("This Toast was not created with Toast.makeText()");
        }
        tv.setText(s);
    }
}
