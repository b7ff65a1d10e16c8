/*
 * Draws a filled circular ripple that grows from the touch point on the view passed in. A touch
 * down sets the colour, starts the radius at 10 and posts a runnable every 10 ms that recomputes
 * the radius from elapsed time until it reaches the end radius or is reset to zero. onDraw paints
 * the circle while the radius is positive and keeps invalidating the view while touchAction holds
 * ACTION_UP. Moving outside the view, cancelling or lifting resets the radius to zero. The owning
 * view must pass its size through onSizeChanged, since the end radius and the bounds check use it.
 */
package com.norletor.homescreen.ui.Utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.norletor.homescreen.ui.R;

public class RadialRippleButtonHelper {

  private static final String TAG = "RadialRippleButtonHelper";

  private final View view;

  private Handler handler;

  /**
   * 0 means no ripple; drawing and the update loop act only while it is positive.
   */
  private float radius = 0;
  private Paint paint = new Paint();
  private float endRadius = 0;

  private float rippleX = 0;
  private float rippleY = 0;
  private int colour;
  /**
   * Grow time in ms; 0 makes the ripple jump to full size on the first update.
   */
  private float duration;
  private long rippleStartTime;
  private int width;
  private int height;
  /**
   * Last action recorded by onTouchEvent; onDraw keeps invalidating only while it holds ACTION_UP.
   */
  private int touchAction;

  public RadialRippleButtonHelper(View view, Context context, AttributeSet attrs, int defStyleAttr) {

    this.view = view;
    this.handler = new Handler();

    this.paint.setStyle(Paint.Style.FILL);
    this.paint.setAntiAlias(true);

    // In edit mode the attributes are not read, so colour and duration stay 0.
    if (view.isInEditMode()) {
      return;
    }

    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RadialRippleEffect, defStyleAttr, 0);
    if (a == null) {
      return;
    }

    // These defaults apply when neither the attribute set nor the style gives a value.
    int defaultColour = context.getResources().getColor(R.color.default_ripple_color);
    int defaultDuration = context.getResources().getInteger(R.integer.default_ripple_duration_ms);

    try {

      this.duration = a.getInteger(R.styleable.RadialRippleEffect_radialRippleDurationMS, defaultDuration);
      this.colour = a.getColor(R.styleable.RadialRippleEffect_radialRippleColor, defaultColour);

    } finally {

      // Recycling in finally hands the TypedArray back even if reading a value throws.
      a.recycle();
    }
  }

  public void onDraw(Canvas canvas) {

    if (view.isInEditMode()) {
      // never draws in edit mode
      return;
    }

    if (radius > 0) {
      canvas.drawCircle(rippleX, rippleY, radius, paint);
      // Each frame requests the next one, so the radius grown by the handler becomes visible.
      if(touchAction == MotionEvent.ACTION_UP) {
        view.invalidate();
      }
    }
  }

  private synchronized void initRipple() {

    this.radius = 10;
    // Distance to the farthest horizontal or vertical edge, times 1.5: in a 200 by 100 view, a
    // touch at (50, 30) gives max(150, 50, 30, 70) * 1.5 = 225.
    endRadius = (float) (Math.max(Math.max(Math.max(width - rippleX, rippleX), rippleY), height - rippleY) * 1.5);
    rippleStartTime = System.currentTimeMillis();
  }

  public synchronized void stopRipple() {
    this.radius = 0;
  }

  private synchronized void updateRipple() {

    // Only a live, still-growing ripple is updated, so a ripple reset to 0 stays at 0.
    if (radius > 0 && radius < endRadius) {

      long elapsed = System.currentTimeMillis() - rippleStartTime;

      if (duration == 0) {

        radius = endRadius;

      } else {

        // Grows linearly in time: with duration 300 and end radius 225, 100 ms gives 75; past the
        // duration the radius goes beyond the end radius, which ends the loop.
        radius = (float) elapsed / duration * endRadius;
      }
    }
  }

  public boolean onTouchEvent(MotionEvent event) {

    if (view.isInEditMode()) {
      // never responds to touch in edit mode
      return false;
    }

    // The coordinates are relative to the view, so they compare directly with width and height
    // below.
    this.rippleX = event.getX();
    this.rippleY = event.getY();

    int action = event.getAction();
    switch (action) {
      case MotionEvent.ACTION_DOWN:
        // A disabled view starts no ripple and falls through to return false.
        if (view.isEnabled()) {
          // keeps onDraw invalidating while the ripple grows
          touchAction = MotionEvent.ACTION_UP;
          paint.setColor(this.colour);
          paint.setAlpha(Color.alpha(this.colour));
          initRipple(); // signal ripple start
          // The runnable reposts itself only while the radius stays between 0 and endRadius, so
          // stopRipple or reaching full size ends it.
          handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              if (radius > 0 && radius < endRadius) {
                // grow ripple radius
                updateRipple();
                // schedule next ripple update
                handler.postDelayed(this, 10);
              }
            }
          }, 10);
          view.invalidate();
          return true;
        }
        break;

      case MotionEvent.ACTION_MOVE:
        // Leaving the view's bounds cancels the ripple; staying inside keeps it but replaces
        // ACTION_UP in touchAction.
        if(rippleX < 0 || rippleX > width || rippleY < 0 || rippleY > height) {
            touchAction = MotionEvent.ACTION_CANCEL;
            stopRipple();
            view.invalidate();
        } else {
            touchAction = MotionEvent.ACTION_MOVE;
            view.invalidate();
            return true;
        }
        break;

      case MotionEvent.ACTION_CANCEL: {
          touchAction = MotionEvent.ACTION_CANCEL;
          radius = 0;
          view.invalidate();
      }
      break;

      // Lifting the finger clears the ripple at once instead of letting it finish.
      case MotionEvent.ACTION_UP:
        stopRipple();
        view.invalidate();
        return true;

    }

    // Reached by a disabled down, a move out of bounds, a cancel or any other action.
    return false;
  }

  public void onSizeChanged(int w, int h, int oldw, int oldh) {

    this.width = w;
    this.height = h;
  }
}
