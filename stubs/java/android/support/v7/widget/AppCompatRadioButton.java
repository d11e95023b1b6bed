// Stand-in for the Android support library's AppCompatRadioButton: the framework RadioButton.
package android.support.v7.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class AppCompatRadioButton extends RadioButton {
    public AppCompatRadioButton(Context context) {
        super(context);
    }

    public AppCompatRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Forwards to the framework tint, which exists only from API 21.
     */
    public void setSupportButtonTintList(ColorStateList tint) {
        setButtonTintList(tint);
    }
}
