/*
 * Holds one clock item in a RecyclerView, inflated through data binding and fed a CurrentTimeVM.
 */
package com.norletor.homescreen.recycler;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.norletor.homescreen.CurrentTimeVM;
import com.norletor.homescreen.databinding.ClockLayoutBinding;

public class ClockViewHolder extends RecyclerView.ViewHolder {
    private ClockLayoutBinding mBinding;

    static ClockViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        // Inflates without attaching to the parent, because RecyclerView attaches item views
        // itself.
        ClockLayoutBinding binding = ClockLayoutBinding.inflate(inflater, parent, false);
        return new ClockViewHolder(binding);
    }

    private ClockViewHolder(ClockLayoutBinding binding) {
        super(binding.getRoot());
        mBinding = binding;
    }

    public void bindTo(CurrentTimeVM currentTimeVM) {
        mBinding.setCurrentTime(currentTimeVM);
        // Forces the binding now rather than on the next frame, so a recycled holder shows the new
        // time immediately.
        mBinding.executePendingBindings();
    }

}
