/*
 * Holds a section title row; the constructor casts its view to TitleView, so any other view fails
 * there with ClassCastException.
 */
package com.norletor.homescreen.recycler;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SectionTitleViewHolder extends RecyclerView.ViewHolder {
    private TitleView mTitleView;

    public SectionTitleViewHolder(View v){
        super(v);
        mTitleView = (TitleView)v;
    }

    public void setTitle(String title){
        mTitleView.setText(title);
    }
}
