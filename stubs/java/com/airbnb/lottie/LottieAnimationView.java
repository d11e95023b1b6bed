// Stand-in for Lottie's LottieAnimationView: an ImageView showing a plain round placeholder instead of the animation;
// it keeps the animation name, progress and repeat count, and stays clickable.
package com.airbnb.lottie;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class LottieAnimationView extends ImageView {
    private String animationName;
    private float progress;
    private int repeatCount;

    public LottieAnimationView(Context context) {
        this(context, null);
    }

    public LottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable placeholder = new GradientDrawable();
        placeholder.setShape(GradientDrawable.OVAL);
        placeholder.setColor(0x40808080);
        setImageDrawable(placeholder);
    }

    /**
     * Only stores the name here; Lottie loads and shows the named asset.
     */
    public void setAnimation(String assetName) {
        animationName = assetName;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setRepeatCount(int count) {
        repeatCount = count;
    }

    public void cancelAnimation() {
    }
}
