/*
 * Stand-in for the particle library, which no registry serves. oneShot puts images of one drawable
 * over the activity at the emitter's centre and sends them off in random directions; they move,
 * turn and fade by the settings below, and are removed after timeToLive ms.
 */
package com.plattysoft.leonids;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ParticleSystem {
    private final Activity activity;
    private final int maxParticles;
    private final int drawableResId;
    private final long timeToLive;
    private final Random random = new Random();
    private float minScale = 1, maxScale = 1;
    private float minSpeed, maxSpeed;
    private float accelerationX, accelerationY;
    private float minRotationSpeed, maxRotationSpeed;
    private long fadeOutDuration;
    private Interpolator fadeOutInterpolator;

    public ParticleSystem(Activity activity, int maxParticles, int drawableResId, long timeToLive) {
        this.activity = activity;
        this.maxParticles = maxParticles;
        this.drawableResId = drawableResId;
        this.timeToLive = timeToLive;
    }

    public ParticleSystem setScaleRange(float minScale, float maxScale) {
        this.minScale = minScale;
        this.maxScale = maxScale;
        return this;
    }

    /**
     * Speeds in pixels per millisecond.
     */
    public ParticleSystem setSpeedRange(float minSpeed, float maxSpeed) {
        this.minSpeed = minSpeed;
        this.maxSpeed = maxSpeed;
        return this;
    }

    /**
     * Acceleration in pixels per square millisecond, towards the angle in degrees (90 is down).
     */
    public ParticleSystem setAcceleration(float acceleration, int angle) {
        accelerationX = (float) (acceleration * Math.cos(Math.toRadians(angle)));
        accelerationY = (float) (acceleration * Math.sin(Math.toRadians(angle)));
        return this;
    }

    /**
     * Rotation speeds in degrees per second.
     */
    public ParticleSystem setRotationSpeedRange(float minRotationSpeed, float maxRotationSpeed) {
        this.minRotationSpeed = minRotationSpeed;
        this.maxRotationSpeed = maxRotationSpeed;
        return this;
    }

    /**
     * The particles fade out over the last duration ms of their life.
     */
    public ParticleSystem setFadeOut(long duration, Interpolator interpolator) {
        this.fadeOutDuration = duration;
        this.fadeOutInterpolator = interpolator;
        return this;
    }

    public void oneShot(View emitter, int count) {
        // The particles go on the window's decor view here, while the library, built from an
        // activity alone, adds them to the activity's content view, android.R.id.content.
        final ViewGroup parent = (ViewGroup) activity.getWindow().getDecorView();
        int[] emitterAt = new int[2];
        int[] parentAt = new int[2];
        emitter.getLocationInWindow(emitterAt);
        parent.getLocationInWindow(parentAt);
        final float centerX = emitterAt[0] - parentAt[0] + emitter.getWidth() / 2f;
        final float centerY = emitterAt[1] - parentAt[1] + emitter.getHeight() / 2f;

        // Each particle is its image and its velocity x, y and rotation speed.
        final List<ImageView> images = new ArrayList<>();
        final List<float[]> motions = new ArrayList<>();
        for (int i = 0; i < Math.min(count, maxParticles); i++) {
            ImageView image = new ImageView(activity);
            image.setImageResource(drawableResId);
            float scale = minScale + random.nextFloat() * (maxScale - minScale);
            image.setScaleX(scale);
            image.setScaleY(scale);
            parent.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            double direction = random.nextDouble() * 2 * Math.PI;
            float speed = minSpeed + random.nextFloat() * (maxSpeed - minSpeed);
            float rotationSpeed = minRotationSpeed + random.nextFloat() * (maxRotationSpeed - minRotationSpeed);
            images.add(image);
            motions.add(new float[]{(float) (speed * Math.cos(direction)), (float) (speed * Math.sin(direction)), rotationSpeed});
        }

        ValueAnimator animator = ValueAnimator.ofFloat(0, timeToLive);
        animator.setDuration(timeToLive);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (float) animation.getAnimatedValue();
                float alpha = 1;
                if (fadeOutDuration > 0) {
                    float fade = Math.max(0, Math.min(1, (t - (timeToLive - fadeOutDuration)) / fadeOutDuration));
                    alpha = 1 - (fadeOutInterpolator == null ? fade : fadeOutInterpolator.getInterpolation(fade));
                }
                for (int i = 0; i < images.size(); i++) {
                    ImageView image = images.get(i);
                    float[] motion = motions.get(i);
                    image.setX(centerX - image.getWidth() / 2f + motion[0] * t + accelerationX * t * t / 2);
                    image.setY(centerY - image.getHeight() / 2f + motion[1] * t + accelerationY * t * t / 2);
                    image.setRotation(motion[2] * t / 1000);
                    image.setAlpha(alpha);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                for (ImageView image : images) {
                    parent.removeView(image);
                }
            }
        });
        animator.start();
    }
}
