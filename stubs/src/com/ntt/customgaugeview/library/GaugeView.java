/*
 * Stand-in for com.ntt.customgaugeview.library.GaugeView, which no registry serves: a working
 * replacement with only the members that the app calls. It draws a 270-degree dial filled up to
 * the value it is given, the value itself, and the range when asked.
 */
package com.ntt.customgaugeview.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a grey 270-degree arc from 135 degrees, then a blue arc over it scaled to the value
 * clamped to 0–100 (50 gives 135 degrees), with the unclamped value centred to one decimal; each
 * setter redraws.
 */
public class GaugeView extends View {
    private static final float START_VALUE = 0;
    private static final float END_VALUE = 100;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private boolean showRangeValues;
    private float value;

    public GaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShowRangeValues(boolean showRangeValues) {
        this.showRangeValues = showRangeValues;
        invalidate();
    }

    public void setTargetValue(float value) {
        this.value = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10;
        oval.set(stroke, stroke, size - stroke, size - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 135, 270, false, paint);
        float shown = Math.max(START_VALUE, Math.min(END_VALUE, value));
        paint.setColor(0xFF1976D2);
        canvas.drawArc(oval, 135, 270 * (shown - START_VALUE) / (END_VALUE - START_VALUE), false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(size / 6);
        canvas.drawText(String.format("%.1f", value), size / 2, size / 2, paint);
        if (showRangeValues) {
            paint.setTextSize(size / 12);
            canvas.drawText(String.valueOf((int) START_VALUE), size / 4, size - stroke, paint);
            canvas.drawText(String.valueOf((int) END_VALUE), size * 3 / 4, size - stroke, paint);
        }
    }
}
