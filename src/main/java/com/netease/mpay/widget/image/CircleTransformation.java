/*
 * Produces a square bitmap whose side is the source's shorter edge, painting the source through a
 * shader inside a circle centred in that square.
 */
package com.netease.mpay.widget.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

/** Crops an image to the largest circle it holds. */
public class CircleTransformation implements UrlImage.Transformation {
    @Override
    public Bitmap transform(Bitmap source) {
        // Example: a 200×100 source gives size 100, so the result is a 100×100 bitmap with a
        // circle of radius 50 at (50, 50).
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(circle).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return circle;
    }
}
