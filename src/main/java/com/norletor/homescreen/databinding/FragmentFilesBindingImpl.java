/*
 * Concrete binding for the files screen layout: it finds every identified view once, at
 * construction, and hands them to FragmentFilesBinding. A static table maps each view id to a slot
 * in the array that mapBindings fills while walking the root, and the private constructor casts
 * each slot to its field type. The layout has no variables or observed fields, so a binding pass
 * only clears the dirty flags that invalidateAll sets.
 */
package com.norletor.homescreen.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norletor.homescreen.R;

public class FragmentFilesBindingImpl extends FragmentFilesBinding {

    /**
     * No included layouts are declared, so this stays null.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 is reserved for the root, so the ids take slots 1 to 19 and the array needs 20
        // entries.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.animation_view, 1);
        sViewsWithIds.put(R.id.searchbar_view, 2);
        sViewsWithIds.put(R.id.toolbar_search_edit_mode, 3);
        sViewsWithIds.put(R.id.toolbar_edit_mode, 4);
        sViewsWithIds.put(R.id.marginSpacer, 5);
        sViewsWithIds.put(R.id.drop_list, 6);
        sViewsWithIds.put(R.id.search_content_layout, 7);
        sViewsWithIds.put(R.id.swipeToRefresh, 8);
        sViewsWithIds.put(R.id.files_section_group_layout_view, 9);
        sViewsWithIds.put(R.id.left_scroll_detector, 10);
        sViewsWithIds.put(R.id.right_scroll_detector, 11);
        sViewsWithIds.put(R.id.tint_background, 12);
        sViewsWithIds.put(R.id.touch_interceptor, 13);
        sViewsWithIds.put(R.id.button_search, 14);
        sViewsWithIds.put(R.id.button_add_new_folder, 15);
        sViewsWithIds.put(R.id.toolbar, 16);
        sViewsWithIds.put(R.id.file_source_bar, 17);
        sViewsWithIds.put(R.id.folder_Toolbar, 18);
        sViewsWithIds.put(R.id.file_sort_bar, 19);
    }

    public FragmentFilesBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the tree under root once and puts each identified view in its slot;
        // the 20 covers slots 0 to 19.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }
    private FragmentFilesBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // For example R.id.button_search maps to slot 14, which becomes buttonSearch, and slot 0,
        // the root, becomes filesLayout. A slot and its cast must agree with the layout, or the
        // cast fails here at construction.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[1]
            , (com.norletor.homescreen.menu.ContextualImageButton) bindings[15]
            , (com.norletor.homescreen.menu.ContextualImageButton) bindings[14]
            , (com.norletor.homescreen.menu.ContextualListPopup) bindings[6]
            , (com.norletor.homescreen.files.sorting.ContextualSortBar) bindings[19]
            , (com.norletor.homescreen.files.sources.ContextualSourceBar) bindings[17]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (com.norletor.homescreen.files.FilesSectionGroupLayoutView) bindings[9]
            , (com.norletor.homescreen.files.folders.ContextualFolderBar) bindings[18]
            , (android.view.View) bindings[10]
            , (androidx.legacy.widget.Space) bindings[5]
            , (android.view.View) bindings[11]
            , (com.norletor.homescreen.files.search.SearchResultView) bindings[7]
            , (com.norletor.homescreen.files.search.FileSearchBarView) bindings[2]
            , (com.norletor.homescreen.files.HorizontalSwipeToRefreshLayout) bindings[8]
            , (android.view.View) bindings[12]
            , (com.norletor.homescreen.menu.ContextualToolbar) bindings[16]
            , (com.norletor.homescreen.menu.ContextualToolbarFilesEditMode) bindings[4]
            , (com.norletor.homescreen.menu.ContextualToolbarSearchEditMode) bindings[3]
            , (android.view.View) bindings[13]
            );
        // The root's layout tag is not needed once the views are mapped; setRootTag then stores
        // this binding on the root.
        this.filesLayout.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules a pass, so hasPendingBindings reports true until
        // that pass runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0 is the only flag this layout uses; setting it replaces the all-ones start
                // value.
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
        // The layout declares no variables, so nothing is stored and every id is reported as
        // accepted.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With zero local fields nothing is observed, so no change ever triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // No expressions exist to evaluate, so a pass only clears the flags, after which
            // hasPendingBindings returns false.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
