/*
 * Stand-in for the CustomGauge library, which no registry serves here. See README.
 */
package pl.pawelkleczkowski.customgauge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A gauge inflated from a layout: an arc on a 300 to 800 scale, filled in proportion to the value.
 */
public class CustomGauge extends View {

    private static final int START_VALUE = 300;
    private static final int END_VALUE = 800;
    private static final float SWEEP = 270;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int value = START_VALUE;

    public CustomGauge(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setValue(int value) {
        this.value = Math.max(START_VALUE, Math.min(END_VALUE, value));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(Color.DKGRAY);
        canvas.drawArc(oval, 135, SWEEP, false, paint);
        paint.setColor(Color.CYAN);
        float filled = SWEEP * (value - START_VALUE) / (END_VALUE - START_VALUE);
        canvas.drawArc(oval, 135, filled, false, paint);
    }
}
