/*
 * Draws one ring: a grey full circle, and over it a blue arc whose sweep is progress out of the
 * bound. Each setter only stores its value and invalidates; all sizing and ratio work happens in
 * onDraw, using the view's current width and height.
 */
package com.nordeza.gkwrong.record;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A progress ring around the record / play button. The ring is full at max, or at the total
 * (setTotal) while no max is set; the units are the caller's (seconds or milliseconds).
 */
public class CircleseekbarView extends View {
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    private int max;
    private int total;

    public CircleseekbarView(Context context) {
        this(context, null);
    }

    public CircleseekbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 4 dp stroke for both rings, converted to pixels.
        float stroke = 4 * context.getResources().getDisplayMetrics().density;
        backPaint.setStyle(Paint.Style.STROKE);
        backPaint.setStrokeWidth(stroke);
        backPaint.setColor(Color.parseColor("#DDE3EA"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#2F80ED"));
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setTotal(int total) {
        this.total = total;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = backPaint.getStrokeWidth() / 2;
        // Insets the oval by half the stroke so the stroke is not clipped at the view's edges.
        oval.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawArc(oval, 0, 360, false, backPaint);
        // max wins when positive; with both max and total at 0, or no progress, no arc is drawn.
        int bound = max > 0 ? max : total;
        if (bound > 0 && progress > 0) {
            // Starts at -90 degrees (12 o'clock) and sweeps clockwise, with progress capped at the
            // bound. Example: progress 15 of 60 gives 90 degrees, while 80 of 60 gives a full 360.
            canvas.drawArc(oval, -90, 360f * Math.min(progress, bound) / bound, false, progressPaint);
        }
    }
}
