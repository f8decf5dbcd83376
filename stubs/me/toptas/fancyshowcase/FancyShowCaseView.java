/*
 * Stand-in for the showcase library, which no registry serves. An overlay over the whole activity
 * that fills the background colour, shows the title and draws a bordered circle around the focused
 * view. A tap dismisses it. A step with a showOnce key is shown once, as remembered in the app's
 * SharedPreferences.
 */
package me.toptas.fancyshowcase;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class FancyShowCaseView extends FrameLayout {
    private static final String PREFS = "FancyShowCaseView";

    private final Activity activity;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View focusView;
    private double focusCircleRadiusFactor = 1;
    private String showOnceKey;
    private boolean autoTextPosition;
    private TextView titleView;
    private Runnable onDismiss;

    private FancyShowCaseView(Activity activity) {
        super(activity);
        this.activity = activity;
        borderPaint.setStyle(Paint.Style.STROKE);
        setWillNotDraw(false);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Shows the overlay, or, for a step already seen, only runs onDismiss.
     */
    void show(Runnable onDismiss) {
        this.onDismiss = onDismiss;
        if (showOnceKey != null && prefs().getBoolean(showOnceKey, false)) {
            dismiss();
            return;
        }
        if (showOnceKey != null) {
            prefs().edit().putBoolean(showOnceKey, true).apply();
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void dismiss() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (onDismiss != null) {
            onDismiss.run();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The title goes to the half of the screen that the focused view leaves free.
        if (autoTextPosition && focusView != null) {
            int[] at = new int[2];
            focusView.getLocationInWindow(at);
            boolean focusBelowMiddle = at[1] + focusView.getHeight() / 2 > (bottom - top) / 2;
            ((LayoutParams) titleView.getLayoutParams()).gravity = (focusBelowMiddle ? Gravity.TOP : Gravity.BOTTOM) | Gravity.CENTER_HORIZONTAL;
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (focusView == null) {
            return;
        }
        int[] focusAt = new int[2];
        int[] ownAt = new int[2];
        focusView.getLocationInWindow(focusAt);
        getLocationInWindow(ownAt);
        float x = focusAt[0] - ownAt[0] + focusView.getWidth() / 2f;
        float y = focusAt[1] - ownAt[1] + focusView.getHeight() / 2f;
        float radius = (float) (Math.max(focusView.getWidth(), focusView.getHeight()) * focusCircleRadiusFactor);
        // The background colour stays filled inside this circle, so only a ring is drawn; the
        // library instead cuts the focus area out of the overlay, so the focused view shows
        // through.
        canvas.drawCircle(x, y, radius, borderPaint);
    }

    public static class Builder {
        private final FancyShowCaseView view;

        public Builder(Activity activity) {
            view = new FancyShowCaseView(activity);
            view.titleView = new TextView(activity);
            view.titleView.setTextColor(Color.WHITE);
            view.titleView.setTextSize(20);
            view.titleView.setPadding(48, 96, 48, 96);
            view.addView(view.titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }

        public Builder title(String title) {
            view.titleView.setText(title);
            return this;
        }

        public Builder titleGravity(int gravity) {
            ((LayoutParams) view.titleView.getLayoutParams()).gravity = gravity | Gravity.CENTER_HORIZONTAL;
            return this;
        }

        public Builder enableAutoTextPosition() {
            view.autoTextPosition = true;
            return this;
        }

        public Builder focusOn(View focusView) {
            view.focusView = focusView;
            return this;
        }

        public Builder focusBorderColor(int color) {
            view.borderPaint.setColor(color);
            return this;
        }

        public Builder focusBorderSize(int size) {
            view.borderPaint.setStrokeWidth(size * view.getResources().getDisplayMetrics().density);
            return this;
        }

        public Builder focusCircleRadiusFactor(double factor) {
            view.focusCircleRadiusFactor = factor;
            return this;
        }

        public Builder showOnce(String key) {
            view.showOnceKey = key;
            return this;
        }

        public Builder backgroundColor(int color) {
            view.setBackgroundColor(color);
            return this;
        }

        public FancyShowCaseView build() {
            return view;
        }
    }
}
