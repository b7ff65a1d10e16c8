/*
 * Paints a shadow drawable stretched to the given width and height, then the caller's background
 * over it. The background keeps whatever bounds the caller set.
 */
package com.norletor.homescreen.ui.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.norletor.homescreen.ui.R;

public class ShadowDrawingHelper {

  private Drawable shadow;

  public ShadowDrawingHelper(Context context) {
    shadow = context.getResources().getDrawable(R.drawable.wb_buttons_shadow);
  }

  public void draw(Canvas canvas, Drawable background, int width, int height) {
      shadow.setBounds(0, 0, width, height);
      shadow.draw(canvas);
      background.draw(canvas);
  }
}
