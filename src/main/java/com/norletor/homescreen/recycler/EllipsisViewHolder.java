/*
 * Wraps an item view that is itself an EllipsisButton and exposes it to the adapter.
 */
package com.norletor.homescreen.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.norletor.homescreen.common.EllipsisButton;

public class EllipsisViewHolder extends RecyclerView.ViewHolder {
    private EllipsisButton mEllipsisView;

    public EllipsisViewHolder(View itemView) {
        super(itemView);
        // Any other kind of item view fails here with ClassCastException.
        mEllipsisView = (EllipsisButton) itemView;
    }

    public EllipsisButton getView() {
        return mEllipsisView;
    }
}
