package com.netease.mpay.widget.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.netease.mpay.Logger;
import com.netease.mpay.widget.ViewCache;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * An image at a URL, fetched on a worker thread, scaled, transformed and set on an ImageView; it is
 * kept in ViewCache, so that the next load of the URL sets it at once.
 */
public class UrlImage {
    public interface Transformation {
        Bitmap transform(Bitmap source);
    }

    private final String url;
    private final int width;
    private final int height;
    private Transformation transformation;

    public UrlImage(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    public UrlImage transform(Transformation transformation) {
        this.transformation = transformation;
        return this;
    }

    /** gameId: images are kept by URL alone, whatever the game. */
    public void loadInto(Context context, String gameId, ImageView view) {
        Bitmap cached = ViewCache.BITMAPS.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                    Bitmap image = transformation == null ? bitmap : transformation.transform(bitmap);
                    ViewCache.BITMAPS.put(url, image);
                    main.post(() -> view.setImageBitmap(image));
                }
            } catch (IOException e) {
                Logger.logException(e);
            }
        }, "mpay-image").start();
    }
}
