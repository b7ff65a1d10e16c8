/*
 * Builds the drag shadow for a tile, with up to two other tiles drawn rotated behind it like a
 * stack. The constructor copies those extra tiles into bitmaps once. onProvideShadowMetrics makes
 * the shadow 1.5 times the tile's size, with the touch point at its centre. onDrawShadow paints
 * the stacked bitmaps first and the live tile, scaled by 1.1, on top.
 */
package com.norletor.homescreen.tile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.view.View;

import com.norletor.homescreen.utils.ImageUtils;

public class TileDragShadowBuilder extends View.DragShadowBuilder {
  /** Offsets for the first tile of the two-underlying tiles behind card. */
  private static final int TILE_1_TOP = 5;
  private static final int TILE_1_LEFT = 20;
  /** Offsets for the second tile of the two-underlying tiles behind card. */
  private static final int TILE_2_TOP = 35;
  private static final int TILE_2_LEFT = 5;
  /** Horizontal and vertically scale factor. */
  private static final float VIEW_SCALE_FACTOR = 1.5f;
  private static final float CANVAS_SCALE_FACTOR = 1.1f;
  /** Rotation degrees for tile 1 and tile 2. */
  private static final float TILE1_ROTATE_DEG = 3.0f;
  private static final float TILE2_ROTATE_DEG = -7.0f;
  /** The small offset (y) to move the draggable view down. */
  private static final float CANVAS_TRANSLATE_DY = 25f;

  private Bitmap mTile1;
  private Bitmap mTile2;

  public TileDragShadowBuilder(final TilesHolder tileHolder) {
    super(tileHolder.primaryTile);
    final Matrix matrix = new Matrix();
    matrix.setScale(CANVAS_SCALE_FACTOR, CANVAS_SCALE_FACTOR);
    // The two tiles share one matrix: scale 1.1, then +3° for tile 1. Tile 2 adds -7° on top, so
    // it ends at -4° when tile 1 exists and -7° when it does not.
    if (tileHolder.firstTile != null) {
      matrix.postRotate(TILE1_ROTATE_DEG);
      Bitmap bitmap = ImageUtils.getBitmapFromView(tileHolder.firstTile);
      mTile1 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
          bitmap.getHeight(), matrix, true);
    }
    if (tileHolder.secondTile != null) {
      Bitmap bitmap = ImageUtils.getBitmapFromView(tileHolder.secondTile);
      matrix.postRotate(TILE2_ROTATE_DEG);
      mTile2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
          bitmap.getHeight(), matrix, true);
    }
  }

  @Override
  public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
    // Example: a 200x100 tile gives a 300x150 shadow with its touch point at 150,75.
    int width = (int) (getView().getWidth() * VIEW_SCALE_FACTOR);
    int height = (int) (getView().getHeight() * VIEW_SCALE_FACTOR);
    shadowSize.set(width, height);
    shadowTouchPoint.set(width / 2, height / 2);
  }

  @Override
  public void onDrawShadow(Canvas canvas) {
    // Draw at an offset
    if (mTile2 != null) {
      canvas.drawBitmap(mTile2, TILE_2_LEFT, TILE_2_TOP, null);
    }
    if (mTile1 != null) {
      canvas.drawBitmap(mTile1, TILE_1_LEFT, TILE_1_TOP, null);
      // Only when tile 1 exists is the primary view moved 25 px down, below the stacked tile's
      // offset.
      canvas.translate(0, CANVAS_TRANSLATE_DY);
    }
    // The scale comes after the translate, so the 25 px offset is not scaled.
    canvas.scale(CANVAS_SCALE_FACTOR, CANVAS_SCALE_FACTOR);
    getView().draw(canvas);
  }

  /**
   * Holds the dragged tile plus up to two extra tiles; an extra left null is left out of the
   * shadow.
   */
  static final class TilesHolder {
    final TileView primaryTile;
    TileView firstTile;
    TileView secondTile;

    TilesHolder(TileView primaryTile) {
      this.primaryTile = primaryTile;
    }
  }
}
