/*
 * Turns Android drag events on a tile into calls on a drop listener. The dragged tile is taken
 * from the drag's local state, the target tile is the view receiving the event, and the calls
 * carry both tiles' column and tile ids. Every call is posted to the view's queue, so it runs
 * after onDrag returns.
 */
package com.norletor.homescreen.tile;

import android.view.DragEvent;
import android.view.View;

import java.lang.ref.WeakReference;

public class TileDragListener implements View.OnDragListener {

  /**
   * Held weakly; when get() returns null, each callback is skipped instead of called.
   */
  private WeakReference<TileView.OnDragDropListener> mWeakListener;

  public TileDragListener(TileView.OnDragDropListener listener) {
    mWeakListener = new WeakReference<>(listener);
  }

  @Override
  public boolean onDrag(View v, DragEvent event) {
    // Local state is the object given when the drag started; only a TileView there produces
    // callbacks, and other drags fall through to return true.
    View current = (View) event.getLocalState();
    TileView onView = (TileView) v;
    if (current instanceof TileView && v != null) {
      TileView fromView = (TileView) current;
      final long fromTileId = fromView.getPresenter().getTileId();
      final long fromColumnId = fromView.getPresenter().getTileColumnId();

      final long onTileId = onView.getPresenter().getTileId();
      final long onColumnId = onView.getPresenter().getTileColumnId();

      final long sectionId = onView.getPresenter().getSectionId();

      // Read once per event; the posted lambdas use this captured value, not a later lookup.
      final TileView.OnDragDropListener listener = mWeakListener.get();

      switch (event.getAction()) {

        case DragEvent.ACTION_DROP:
          if (listener != null) {
            v.post(() -> listener.onDropCompleted(fromColumnId, sectionId, fromTileId,
                onColumnId, onTileId));
          }
          return true;
        case DragEvent.ACTION_DRAG_ENTERED:
          // Don't switch the tiles if from and to are the same
          if (current == v) {
            return true;
          }
          // Only switch when hovering over a different tile
          if (fromTileId != onTileId || fromColumnId != onColumnId) {
            v.post(() -> {
              if (listener != null) {
                listener.onDragging(
                    true,
                    fromColumnId,
                    fromTileId,
                    onColumnId,
                    onTileId
                );
              }
            });
          }
          return true;
        case DragEvent.ACTION_DRAG_EXITED:
          // Only switch back when leaving a different tile
          if (fromTileId != onTileId || fromColumnId != onColumnId) {
            v.post(() -> {
              if (listener != null) {
                listener.onDragging(
                    false,
                    fromColumnId,
                    fromTileId,
                    onColumnId,
                    onTileId
                );
              }
            });
          }
          return true;
        case DragEvent.ACTION_DRAG_ENDED:
          // A drag that ended without an accepted drop is reported once, by the dragged tile, as
          // the tile dropping onto its own column and id.
          if (!event.getResult() && listener != null && current == v) {
            v.post(() ->
            {
              listener.onDropCompleted(
                  fromColumnId,
                  sectionId,
                  fromTileId,
                  fromColumnId,
                  fromTileId
              );
            });
          }
          return true;
      }
    }
    // Returning true for every action, ACTION_DRAG_STARTED included, keeps this view receiving the
    // rest of the drag's events.
    return true;
  }
}
