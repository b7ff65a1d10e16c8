/*
 * Concrete binding for the home layout. It finds the root, the recycler view and the prompt view
 * once, at construction, and has nothing to bind afterwards. sViewsWithIds maps each view id to a
 * slot in the array that mapBindings fills. The private constructor then casts those slots to the
 * fields of FragmentHomeBinding. Invalidation only sets and clears a dirty flag.
 */
package com.norletor.homescreen.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.norletor.homescreen.R;

/**
 * The layout has no binding expressions. The single flag 0x1 only marks that a bind pass is
 * pending.
 */
public class FragmentHomeBindingImpl extends FragmentHomeBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 is the root RelativeLayout.
        sViewsWithIds = new SparseIntArray();
        // The slot numbers must match the casts in the private constructor: 1 becomes
        // homeRecyclerView and 2 becomes promptView. The size of 3 passed to mapBindings counts
        // the root as well.
        sViewsWithIds.put(R.id.home_recycler_view, 1);
        sViewsWithIds.put(R.id.prompt_view, 2);
    }

    public FragmentHomeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private FragmentHomeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[0]
            , (com.norletor.homescreen.home.HomeRecyclerView) bindings[1]
            , (com.norletor.homescreen.home.PromptView) bindings[2]
            );
        // setRootTag stores this binding on the root view, so that a later bind of the same view
        // can return it.
        this.homeLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only flag. Setting it and requesting a rebind schedules
                // executeBindings, which clears it again.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True only between an invalidateAll and the next executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The count passed up is 0, so no field is watched and no field change ever causes a
        // rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // The layout has no expressions to evaluate, so a pass only marks the binding clean.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
