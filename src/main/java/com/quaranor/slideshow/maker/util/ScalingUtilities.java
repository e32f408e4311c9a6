/*
 * Turns a picture of any size into one of an exact size, filled edge to edge with no bars.
 */
package com.quaranor.slideshow.maker.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class ScalingUtilities {
    /**
     * Scales the picture to cover width x height, keeping its aspect ratio, and crops what
     * overflows equally on both sides. The result keeps transparency.
     */
    public static Bitmap scaleCenterCrop(Bitmap source, int width, int height) {
        // Taking the larger ratio makes both sides reach at least the target. From 400 x 300 to
        // 1280 x 720, scale is max(3.2, 2.4) = 3.2, giving 1280 x 960 with top at -120, so 120
        // rows are cut above and below.
        float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
        float scaledWidth = scale * source.getWidth();
        float scaledHeight = scale * source.getHeight();
        float left = (width - scaledWidth) / 2;
        float top = (height - scaledHeight) / 2;
        Bitmap dest = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // FILTER_BITMAP_FLAG asks for filtered sampling while the picture is scaled into the
        // destination rectangle.
        new Canvas(dest).drawBitmap(source, null, new RectF(left, top, left + scaledWidth, top + scaledHeight),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return dest;
    }
}
