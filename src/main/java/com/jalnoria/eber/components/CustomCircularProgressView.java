/*
 * startTime of -1 marks the view as idle, and onDraw then draws nothing. startAnimation records
 * the start time, notifies every registered listener and triggers a draw. From then on, each
 * onDraw derives the arc's angle from the elapsed time and asks for the next frame, so the spin
 * keeps going with nothing here to stop it.
 */
package com.jalnoria.eber.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.cheelax.user.R;

import java.util.ArrayList;

import interfaces.SelectionListener;

/**
 * Indeterminate circular progress: an arc that turns once a second from startAnimation on.
 * Listeners hear when the animation starts.
 */
public class CustomCircularProgressView extends View {

    private final ArrayList<SelectionListener> listeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private long startTime = -1;

    public CustomCircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // Four density-independent pixels, converted to physical pixels.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setColor(getResources().getColor(R.color.color_app_button, null));
    }

    public void addListener(SelectionListener listener) {
        listeners.add(listener);
    }

    public void startAnimation() {
        startTime = SystemClock.uptimeMillis();
        for (SelectionListener listener : listeners) {
            listener.onStartSelection();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (startTime < 0) {
            return;
        }
        // Insetting by the stroke width keeps the stroked arc inside the view's edges.
        float inset = paint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // The modulo runs before the multiply. For example, 250 ms elapsed gives 250 × 0.36 = 90°,
        // and at 1000 ms the angle wraps back to 0.
        float angle = (SystemClock.uptimeMillis() - startTime) % 1000 * 0.36f;
        // A 270° sweep leaves a 90° gap that turns with the arc.
        canvas.drawArc(bounds, angle, 270, false, paint);
        // Asks for another frame on every draw, which keeps the animation running.
        postInvalidateOnAnimation();
    }
}
