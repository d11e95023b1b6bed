// Stand-in for Volley's toolbox.ImageLoader: fetches bitmaps through the queue, with the caller's cache.
package com.android.volley.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;

public class ImageLoader {
    public interface ImageCache {
        Bitmap getBitmap(String url);

        void putBitmap(String url, Bitmap bitmap);
    }

    private final RequestQueue queue;
    private final ImageCache cache;

    public ImageLoader(RequestQueue queue, ImageCache cache) {
        this.queue = queue;
        this.cache = cache;
    }

    void load(String url, Response.Listener<Bitmap> listener) {
        Bitmap cached = cache == null ? null : cache.getBitmap(url);
        if (cached != null) {
            listener.onResponse(cached);
            return;
        }
        // Errors are dropped through the null error listener, and each cache miss sends its own
        // request, while Volley reports errors to the listener and merges duplicate requests.
        queue.add(new Request<Bitmap>(0, url, null) {
            @Override
            protected Bitmap parse(byte[] data) throws Exception {
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bitmap == null) throw new Exception("not an image: " + url);
                return bitmap;
            }

            @Override
            protected void deliverResponse(Bitmap bitmap) {
                if (cache != null) cache.putBitmap(url, bitmap);
                listener.onResponse(bitmap);
            }
        });
    }
}
