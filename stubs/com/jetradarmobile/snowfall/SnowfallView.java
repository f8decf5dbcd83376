/*
 * Stand-in for the snowfall library, which no registry serves. White flakes fall down the view,
 * each at its own speed, and start again at the top; it keeps redrawing while it is shown.
 */
package com.jetradarmobile.snowfall;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

public class SnowfallView extends View {
    private static final int FLAKES = 60;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private final float[][] flakes = new float[FLAKES][];
    private long lastFrame;

    public SnowfallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each flake is x, y, radius and speed in pixels per millisecond.
        for (int i = 0; i < FLAKES; i++) {
            flakes[i] = new float[]{random.nextFloat() * w, random.nextFloat() * h, 2 + random.nextFloat() * 6, 0.03f + random.nextFloat() * 0.1f};
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long now = SystemClock.uptimeMillis();
        long elapsed = lastFrame == 0 ? 0 : now - lastFrame;
        lastFrame = now;
        for (float[] flake : flakes) {
            if (flake == null) {
                continue;
            }
            flake[1] += flake[3] * elapsed;
            if (flake[1] - flake[2] > getHeight()) {
                flake[0] = random.nextFloat() * getWidth();
                flake[1] = -flake[2];
            }
            canvas.drawCircle(flake[0], flake[1], flake[2], paint);
        }
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }
}
