/*
 * Holds a TileView as a RecyclerView item and binds a model to it: setTileModel resets the view,
 * builds a NORMAL-mode TilePresenter for the model and attaches it to the view.
 */
package com.norletor.homescreen.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.norletor.homescreen.tile.TileModel;
import com.norletor.homescreen.tile.TilePresenter;
import com.norletor.homescreen.tile.TileView;

public class TileViewHolder extends RecyclerView.ViewHolder {

    private TileView mTileView;
    private TilePresenter mTilePresenter;

    public TileViewHolder(View itemView) {
        super(itemView);

        // Item views of any other type make this cast throw.
        mTileView = (TileView) itemView;
    }

    public void setTileModel(TileModel model) {
        mTileView.resetView();
        mTilePresenter = new TilePresenter(model, mTileView, TilePresenter.TileMode.NORMAL);
        mTileView.setPresenter(mTilePresenter);
    }

    /**
     * The presenter exists only after setTileModel has run.
     */
    public void cleanUp() {
        mTilePresenter.cleanUp();
        mTileView.cleanUp();
    }

    public TileView getView() {
        return mTileView;
    }
}
