/*
 * Concrete binding for the fragment_apps layout that finds its seven views in the constructor and
 * then has no values to keep in sync. The static id map gives each non-root view a slot in the
 * array returned by mapBindings, and the constructor passes those slots to the superclass fields.
 * The single dirty bit only marks a pending pass, which executeBindings clears.
 */
package com.norletor.homescreen.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.norletor.homescreen.R;

public class FragmentAppsBindingImpl extends FragmentAppsBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 1 to 6 follow the order of these entries; slot 0 is reserved for the root relative
        // layout.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar_edit_mode, 1);
        sViewsWithIds.put(R.id.board_apps_content_layout, 2);
        sViewsWithIds.put(R.id.board_apps_scroll_view_layout, 3);
        sViewsWithIds.put(R.id.new_apps_tips_layout_view, 4);
        sViewsWithIds.put(R.id.board_apps_section_layout_view, 5);
        sViewsWithIds.put(R.id.chrome_apps_section_layout_view, 6);
    }

    public FragmentAppsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private FragmentAppsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The order of the casts must match the superclass constructor's parameters, not the slot
        // numbers; for example, slot 1, the toolbar, is passed last.
        super(bindingComponent, root, 0
            , (android.widget.RelativeLayout) bindings[0]
            , (com.norletor.homescreen.ui.commonviews.HorizontalScroll) bindings[2]
            , (android.widget.LinearLayout) bindings[3]
            , (com.norletor.homescreen.apps.AppsSectionView) bindings[5]
            , (com.norletor.homescreen.apps.AppsSectionView) bindings[6]
            , (com.norletor.homescreen.apps.NewAppsTipsView) bindings[4]
            , (com.norletor.homescreen.menu.ContextualToolbarAppsEditMode) bindings[1]
            );
        this.appsLayout.setTag(null);
        setRootTag(root);
        // Sets the single flag, so hasPendingBindings reports true until the first pass runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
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
            // Accepts any variable id without storing it.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Only the flag is reset; no view is changed.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
