/*
 * Draws centred text with eight vertical lines mirrored on each side. While recording is true,
 * each onDraw advances phase and schedules the next frame 120 ms later, so the animation runs by
 * itself. It ends on the first draw after stopRecord clears the flag.
 */
package com.nordeza.gkwrong.record;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The time text with moving wave lines on both sides while recording; the lines rest once the
 * recording stops.
 */
public class LineWaveVoiceView extends View {
    private static final int LINES = 8;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private boolean recording;
    private int phase;

    public LineWaveVoiceView(Context context) {
        this(context, null);
    }

    public LineWaveVoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        linePaint.setColor(Color.parseColor("#2F80ED"));
        linePaint.setStrokeWidth(2 * density);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextSize(16 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setText(String text) {
        // null is shown as empty text.
        this.text = text == null ? "" : text;
        invalidate();
    }

    public void startRecord(int type) {
        recording = true;
        invalidate();
    }

    /** Stops the wave and shows the recorded time (whole seconds). */
    public void stopRecord(int type, long timeMillis) {
        recording = false;
        // Integer division drops the remainder: 3999 ms shows "3s", and under one second shows
        // "0s".
        text = timeMillis / 1000 + "s";
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The first line stands four stroke widths beyond the text's edge, so the text never
        // overlaps the lines.
        float textHalf = textPaint.measureText(text) / 2 + linePaint.getStrokeWidth() * 4;
        // Lines are spaced three stroke widths apart.
        float gap = linePaint.getStrokeWidth() * 3;
        for (int i = 0; i < LINES; i++) {
            // While recording, the half-height ranges from 0.3 to 0.9 of cy; for example i 0 at
            // phase 0 gives sin 0, so 0.3 cy. At rest every line is 0.2 cy.
            float h = recording ? cy * (0.3f + 0.6f * (float) Math.abs(Math.sin((i + phase) * 0.8))) : cy * 0.2f;
            float x = textHalf + i * gap;
            canvas.drawLine(cx - x, cy - h, cx - x, cy + h, linePaint);
            canvas.drawLine(cx + x, cy - h, cx + x, cy + h, linePaint);
        }
        // Offsetting the baseline by half of descent plus ascent (ascent is negative) centres the
        // text vertically on cy.
        canvas.drawText(text, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        if (recording) {
            phase++;
            // Posting the next invalidate from onDraw drives the animation; the loop stops once
            // recording is false.
            postInvalidateDelayed(120);
        }
    }
}
