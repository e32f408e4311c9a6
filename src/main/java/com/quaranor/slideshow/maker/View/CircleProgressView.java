package com.quaranor.slideshow.maker.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A ring that fills clockwise with the percent, which is written in its middle.
 */
public class CircleProgressView extends TextView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int value;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
        setGravity(Gravity.CENTER);
        setValue(0);
    }

    /** Percent from 0 to 100. */
    public void setValue(int value) {
        this.value = Math.max(0, Math.min(100, value));
        setText(this.value + "%");
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth() / 2;
        RectF oval = new RectF(inset, inset, getWidth() - inset, getHeight() - inset);
        paint.setColor(Color.LTGRAY);
        canvas.drawOval(oval, paint);
        paint.setColor(Color.rgb(0xFF, 0x40, 0x81));
        canvas.drawArc(oval, -90, 360 * value / 100f, false, paint);
        super.onDraw(canvas);
    }
}
