/*
 * Each constant pairs a thumbnail drawable with its own drawFrame. ImageCreatorService calls
 * drawFrame once per output frame on one reused canvas. Pictures are drawn at the origin at full
 * size, so they must already match the canvas, which the service's scaling ensures.
 */
package com.quaranor.slideshow.maker.themes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.quaranor.slideshow.maker.R;

/**
 * The slideshow themes. Each one draws the move from one picture to the next; progress 0 shows
 * only the first picture and progress 1 only the next.
 */
public enum THEMES {
    FADE(R.drawable.theme_fade) {
        @Override
        public void drawFrame(Canvas canvas, Bitmap from, Bitmap to, float progress) {
            Paint paint = new Paint();
            // The next picture is drawn over the first with alpha 255 * progress, truncated:
            // progress 0.5 gives 127.
            paint.setAlpha((int) (255 * progress));
            canvas.drawBitmap(from, 0, 0, null);
            canvas.drawBitmap(to, 0, 0, paint);
        }
    },
    SLIDE(R.drawable.theme_slide) {
        /** The next picture pushes the first one out to the left. */
        @Override
        public void drawFrame(Canvas canvas, Bitmap from, Bitmap to, float progress) {
            // On a canvas 1000 pixels wide, progress 0.25 gives x = 250. The first picture starts
            // at -250 and the next at 750, so the two stay edge to edge.
            float x = canvas.getWidth() * progress;
            canvas.drawBitmap(from, -x, 0, null);
            canvas.drawBitmap(to, canvas.getWidth() - x, 0, null);
        }
    },
    ZOOM(R.drawable.theme_zoom) {
        /** The next picture grows from the middle over the first one. */
        @Override
        public void drawFrame(Canvas canvas, Bitmap from, Bitmap to, float progress) {
            // These are half sizes of a rectangle centred on the canvas. Progress 0.5 on 1000 x
            // 600 gives the rectangle 250, 150 to 750, 450, and progress 0 gives an empty one.
            float w = canvas.getWidth() * progress / 2;
            float h = canvas.getHeight() * progress / 2;
            float x = canvas.getWidth() / 2f;
            float y = canvas.getHeight() / 2f;
            canvas.drawBitmap(from, 0, 0, null);
            canvas.drawBitmap(to, null, new RectF(x - w, y - h, x + w, y + h), null);
        }
    },
    WIPE(R.drawable.theme_wipe) {
        /** An edge moving left to right uncovers the next picture. */
        @Override
        public void drawFrame(Canvas canvas, Bitmap from, Bitmap to, float progress) {
            canvas.drawBitmap(from, 0, 0, null);
            // The canvas is reused for later frames, so the clip is saved and then restored.
            // Without the restore, the narrow clip would limit every later draw.
            canvas.save();
            canvas.clipRect(0, 0, canvas.getWidth() * progress, canvas.getHeight());
            canvas.drawBitmap(to, 0, 0, null);
            canvas.restore();
        }
    };

    private final int themeDrawable;

    THEMES(int themeDrawable) {
        this.themeDrawable = themeDrawable;
    }

    /** The theme's thumbnail in the theme list. */
    public int getThemeDrawable() {
        return themeDrawable;
    }

    /** Draws one frame between two pictures of the canvas's size. */
    public abstract void drawFrame(Canvas canvas, Bitmap from, Bitmap to, float progress);
}
