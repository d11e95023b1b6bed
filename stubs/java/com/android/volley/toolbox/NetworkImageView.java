// Stand-in for Volley's toolbox.NetworkImageView: shows the default image, then the bitmap loaded from the url.
package com.android.volley.toolbox;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class NetworkImageView extends ImageView {
    private int defaultImageId;
    private String url;

    public NetworkImageView(Context context) { super(context); }

    public NetworkImageView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setDefaultImageResId(int resId) {
        defaultImageId = resId;
        url = null;
        setImageResource(resId);
    }

    public void setImageUrl(String url, ImageLoader loader) {
        this.url = url;
        if (defaultImageId != 0) setImageResource(defaultImageId);
        else setImageDrawable(null);
        if (url == null || url.isEmpty()) return;
        // Requests at once, while Volley's NetworkImageView waits until it is laid out.
        loader.load(url, bitmap -> {
            if (url.equals(this.url)) setImageBitmap(bitmap);
        });
    }
}
