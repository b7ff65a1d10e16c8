package com.norletor.homescreen.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.norletor.homescreen.R;

/**
 * Draws a filled circle that grows from the touch point. The owning view forwards onDraw,
 * onTouchEvent and onSizeChanged to it.
 */
public class RadialRippleEffectHelper {

    private static final String TAG = "RadialRippleEffectHelper";
    private final View view;
    private Handler handler;
    private Paint paint;
    private float duration, radius = 0, endRadius = 0, rippleX = 0, rippleY = 0;
    private int touchAction, colour, width, height;
    private long rippleStartTime;

    public RadialRippleEffectHelper(final View viewToRipple, final Context context, final AttributeSet attrs, int defStyle) {
        paint = new Paint();
        handler = new Handler();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        view = viewToRipple;

        if (view.isInEditMode()) {
            // do not need to continue this on Android Studio as it uses a different layout system to
            // Android it has no set size during inflation and the xml attrs are not available either.
            return;
        }

        final TypedArray typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.RadialRippleEffect, defStyle, 0);
        // With no attributes, duration and colour stay 0. The ripple then reaches full size on its
        // first update and is drawn with colour 0.
        if (typedArray == null) {
            return;
        }

        // get the color value from built in colors
        final int defaultColour =
                context.getResources().getColor(R.color.default_ripple_color);

        // get the default duration of ripple animation
        final int defaultDuration = context.getResources()
                .getInteger(R.integer.default_ripple_duration_ms);

        // read and set the variables from resource
        try {
            duration = typedArray.getInteger(R.styleable.RadialRippleEffect_duration, defaultDuration);
            colour = typedArray.getColor(R.styleable.RadialRippleEffect_color, defaultColour);
        } finally {
            typedArray.recycle();
        }

    }

    public void onDraw(final Canvas canvas) {
        if (view.isInEditMode()) {
            // do not need to continue this on Android Studio as it uses a different layout system to
            // Android it has no set size during inflation and the xml attrs are not avaliable either.
            return;
        }
        if (radius > 0.0f) {
            // draw the ripple circle
            canvas.drawCircle(rippleX, rippleY, radius, paint);
            // touchAction is ACTION_UP only while a press is growing, so this keeps redrawing
            // every frame until the ripple is stopped.
            if (touchAction == MotionEvent.ACTION_UP) {
                view.invalidate();
            }
        }
    }

    private synchronized void initRipple() {
        // A start radius of 10 keeps radius above 0, so both the update loop and onDraw treat the
        // ripple as active.
        radius = 10;
        // This is 1.5 times the largest distance along an axis from the touch point to an edge.
        // Example: width 200, height 100, touch at (50, 30) gives max(150, 50, 30, 70) = 150, so
        // endRadius is 225.
        endRadius = (float) ((Math.max(Math.max(Math.max(width - rippleX, rippleX), rippleY), height - rippleY)) * 1.5);
        rippleStartTime = System.currentTimeMillis();
    }


    public synchronized void stopRipple() {
        radius = 0;
    }


    private synchronized void updateRipple() {
        if (radius > 0.0f && radius < endRadius) {
            long currentTime = System.currentTimeMillis() - rippleStartTime;
            // A zero duration would divide by zero, so the ripple jumps straight to its end size.
            if (duration == 0.0f) {
                radius = endRadius;
            } else {
                // The growth is linear. With duration 300 and endRadius 225, radius is 112.5 after
                // 150 ms. It can pass endRadius on the last tick, which ends the loop.
                radius = endRadius * (currentTime / duration);
            }
        }
    }

    /***
     * To prevent ripple animation while item changing
     */
    public void resetRipple() {
        radius = 0f;
    }

    public boolean onTouchEvent(final MotionEvent event) {
        if (view.isInEditMode()) {
            // do not need to continue this on Android Studio as it uses a different layout system to
            // Android it has no set size during inflation and the xml attrs are not avaliable either.
            return false;
        }

        // The coordinates are taken from every event, so a MOVE also shifts the circle's centre
        // for the next draw.
        rippleX = event.getX();
        rippleY = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (view.isEnabled()) {
                    // this state keeps onDraw invalidating while the ripple grows
                    touchAction = MotionEvent.ACTION_UP;
                    paint.setColor(colour);
                    paint.setAlpha(Color.alpha(colour));
                    initRipple();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The loop reposts every 10 ms only while the ripple is growing.
                            // stopRipple, or reaching endRadius, moves radius out of this range
                            // and ends it.
                            if (radius > 0.0f && radius < endRadius) {
                                updateRipple();
                                handler.postDelayed(this, 10L);
                            }
                        }
                    }, 10);
                } else {
                    return false;
                }
                view.invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Leaving the view bounds cancels the ripple and falls through to return false, so
                // the move is not consumed.
                if ((rippleX < 0.0f || rippleX > width) ||
                        rippleY < 0.0f || rippleY > height) {
                    touchAction = MotionEvent.ACTION_CANCEL;
                    stopRipple();
                    view.invalidate();
                    break;
                } else {
                    // keep the growing state so onDraw keeps redrawing the ripple
                    touchAction = MotionEvent.ACTION_UP;
                    view.invalidate();
                    return true;
                }
            case MotionEvent.ACTION_UP:
                // Release stops the ripple at once instead of letting it finish growing.
                stopRipple();
                view.invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // if this is received we just stop the rippling;
                touchAction = MotionEvent.ACTION_CANCEL;
                radius = 0.0f;
                view.invalidate();
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * width and height stay 0 until the first call. Until then, ACTION_MOVE treats any positive
     * coordinate as outside, and endRadius is computed against a zero size.
     */
    public void onSizeChanged(int width, int height, int oldw, int oldh) {
        this.width = width;
        this.height = height;
    }
}
