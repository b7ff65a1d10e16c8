/*
 * A RecyclerView subclass whose three constructors only forward to RecyclerView, so it can be
 * built in code or inflated from XML with or without a style; initTile is its one hook.
 */
package com.norletor.homescreen.recycler;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.norletor.homescreen.tile.TileView;

/**
 * A horizontal list of tiles laid out by TileLayoutManager, which hands each tile it lays out to
 * initTile; subclasses attach their click handling there.
 */
public class TileRecyclerView extends RecyclerView {
    public TileRecyclerView(Context context) {
        super(context);
    }

    public TileRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TileRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Empty here, so tiles get no extra setup unless a subclass overrides this.
     */
    public void initTile(TileView view) {
    }
}
