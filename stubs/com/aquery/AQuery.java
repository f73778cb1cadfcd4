// Stand-in for the AQuery UI helper library (not served here): finds a view under the root and
// works on it; image() loads the URL's bitmap off the main thread.
package com.aquery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

public class AQuery {
    private final View root;
    private View view;

    public AQuery(View root) {
        this.root = root;
        this.view = root;
    }

    public AQuery id(int id) {
        view = root.findViewById(id);
        return this;
    }

    public AQuery show() {
        if (view != null) view.setVisibility(View.VISIBLE);
        return this;
    }

    public AQuery hide() {
        if (view != null) view.setVisibility(View.GONE);
        return this;
    }

    public AQuery text(CharSequence text) {
        if (view instanceof TextView) ((TextView) view).setText(text);
        return this;
    }

    /**
     * Each call downloads the URL again on a new thread, with no cache and no placeholder, and any
     * failure is dropped silently; AQuery's image() uses memory and file caches.
     */
    public AQuery image(String url) {
        if (!(view instanceof ImageView) || url == null) return this;
        final ImageView target = (ImageView) view;
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    new Handler(Looper.getMainLooper()).post(() -> target.setImageBitmap(bitmap));
                }
            } catch (Exception ignored) {
            }
        }).start();
        return this;
    }
}
