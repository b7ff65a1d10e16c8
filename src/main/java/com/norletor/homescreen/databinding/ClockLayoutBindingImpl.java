/*
 * Binds a CurrentTimeVM to the clock layout's two text views. It records what changed in a bit
 * mask and applies only those changes in executeBindings. setCurrentTime and the view model's
 * property callbacks, routed through onFieldChange, set bits under a lock and request a rebind.
 * executeBindings then copies and clears the mask and sets the date text, the time text, or both.
 * Bit 0x1 is the variable itself, 0x2 the time string, 0x4 the date string and 0x8 a full refresh.
 */
package com.norletor.homescreen.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.norletor.homescreen.CurrentTimeVM;

public class ClockLayoutBindingImpl extends ClockLayoutBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    public ClockLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ClockLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One watched field slot, slot 0, is used for the view model; mapped index 1 is the time
        // text and index 2 is the date text.
        super(bindingComponent, root, 1
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        this.dateLayout.setTag(null);
        this.timerDate.setTag(null);
        this.timerTime.setTag(null);
        setRootTag(root);
        // Starts with a full refresh, so the first pass fills both texts.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 lies in both masks that executeBindings tests, 0xd and 0xb, so both texts
                // are rewritten.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 1: currentTime
        if (1 == variableId) {
            setCurrentTime((CurrentTimeVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setCurrentTime(@Nullable CurrentTimeVM CurrentTime) {
        // Moves watch slot 0 to the new object, so its later property changes reach onFieldChange
        // with local field id 0 and the old object is no longer watched.
        updateRegistration(0, CurrentTime);
        this.mCurrentTime = CurrentTime;
        synchronized(this) {
            // 0x1 also lies in both masks, so a new variable refreshes both texts.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeCurrentTime((CurrentTimeVM) object, fieldId);
        }
        return false;
    }
    private boolean onChangeCurrentTime(CurrentTimeVM CurrentTime, int fieldId) {
        // 0: all properties
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // 3: timeString
        else if (fieldId == 3) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // 2: dateString
        else if (fieldId == 2) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means a change that arrives during the update
            // sets its bit again and is handled on the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String currentTimeDateString = null;
        java.lang.String currentTimeTimeString = null;
        com.norletor.homescreen.CurrentTimeVM currentTime = mCurrentTime;

        if ((dirtyFlags & 0xfL) != 0) {
                // For example, after only a time string change the mask is 0x2: 0x2 & 0xd is 0 and
                // 0x2 & 0xb is 2, so only the time view is read and set.
                if ((dirtyFlags & 0xdL) != 0) {
                    // With no view model both strings stay null, and the text views are given null
                    // text.
                    if (currentTime != null) {
                        // read currentTime.dateString
                        currentTimeDateString = currentTime.getDateString();
                    }
                }
                if ((dirtyFlags & 0xbL) != 0) {
                    if (currentTime != null) {
                        // read currentTime.timeString
                        currentTimeTimeString = currentTime.getTimeString();
                    }
                }
        }
        if ((dirtyFlags & 0xdL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.timerDate, currentTimeDateString);
        }
        if ((dirtyFlags & 0xbL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.timerTime, currentTimeTimeString);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): currentTime
        flag 1 (0x2L): currentTime.timeString
        flag 2 (0x4L): currentTime.dateString
        flag 3 (0x8L): null
    flag mapping end*/
}
