/*
 * Stand-in for the horizontal wheel library, which no registry serves. It draws a wheel of tick
 * marks that turns when dragged sideways; a drag across the whole width turns it half a turn.
 */
package com.github.shchurov.horizontalwheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class HorizontalWheelView extends View {
    private static final double FULL_TURN = 2 * Math.PI;
    private static final int TICKS = 40;

    public interface Listener {
        void onRotationChanged(double radians);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Listener listener;
    private boolean endLock;
    private double radians;
    private float lastX;

    public HorizontalWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * With the end lock on, the wheel stops at 0 and at one full turn.
     */
    public void setEndLock(boolean endLock) {
        this.endLock = endLock;
    }

    /**
     * Sets the angle without reporting it to the listener.
     */
    public void setRadiansAngle(double radians) {
        this.radians = endLock ? Math.max(0, Math.min(FULL_TURN, radians)) : radians;
        invalidate();
    }

    public void setDegreesAngle(double degrees) {
        setRadiansAngle(Math.toRadians(degrees));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                double before = radians;
                setRadiansAngle(radians + (event.getX() - lastX) / Math.max(1, getWidth()) * Math.PI);
                lastX = event.getX();
                if (listener != null && radians != before) {
                    listener.onRotationChanged(radians);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A tick at angle a from the front lies at sin(a) of the half width, and shows while
        // it is on the front half of the wheel.
        float centerX = getWidth() / 2f;
        for (int i = 0; i < TICKS; i++) {
            double angle = i * FULL_TURN / TICKS + radians;
            if (Math.cos(angle) > 0) {
                float x = (float) (centerX + Math.sin(angle) * centerX);
                canvas.drawLine(x, getHeight() * 0.25f, x, getHeight() * 0.75f, paint);
            }
        }
    }
}
