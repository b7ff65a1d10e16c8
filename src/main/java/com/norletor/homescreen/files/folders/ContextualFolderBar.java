/*
 * Builds a horizontal breadcrumb bar, one folder level per addSubFolderButton call, and reports
 * every click, drag, drop and dropdown show/hide on its children to a single
 * OnFolderEventsListener. Each call adds a folder name button (skipped while mFolderLevel is zero)
 * and then, if an adapter is given, a fixed-width dropdown chevron. mFolderLevel counts the
 * chevrons added since the last setStartFolderLevel or removeAllRemainingViews. mTotalView counts
 * the children added, so removeAllRemainingViews can reset the bar before it is rebuilt. The bar
 * starts out GONE.
 */
package com.norletor.homescreen.files.folders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.norletor.homescreen.R;
import com.norletor.homescreen.menu.ContextualDropDown;
import com.norletor.homescreen.menu.ContextualDropDownAdapter;
import com.norletor.homescreen.menu.ContextualToolbarButton;
import com.norletor.homescreen.menu.ContextualToolbarDropDown;
import com.norletor.homescreen.ui.commonviews.ContextualButton;

/**
 * For displaying the folder navigation interface. This class handles the positioning of the folders. This class will
 * notify its parent of user interactions.
 */
public class ContextualFolderBar extends LinearLayout {
    /**
     * Goes up by one per chevron, not per name button; when it is above zero, the next
     * addSubFolderButton puts a name button before its chevron. Example: from 0, the first call
     * adds only a chevron (level 1), and the second adds a name button and then a chevron (level
     * 2).
     */
    private int mFolderLevel;
    /**
     * Counts only the children added through this class; removeAllRemainingViews clears the views
     * only when this is above zero.
     */
    private int mTotalView;
    private int sourceDropdownWidth;
    private int maxFolderButtonWidth;
    private int minFolderButtonWidth;

    interface OnFolderEventsListener{
        void onFolderClicked(final View viewParent);
        void onFolderItemDragged(final View dragedView, boolean isSettled);
        void onFolderItemDropped(final View item);
        void onShowDropDown(boolean isVisible, final ContextualDropDown dropDown);
    }
    private OnFolderEventsListener mOnFolderEventsListener;
    /**
     * Kept only so getStartFolderLevel can return it; removeAllRemainingViews resets mFolderLevel
     * to 0, not to this value.
     */
    private int mStartFolderLevel;

    public ContextualFolderBar(Context context){
        this(context, null, R.attr.ContextualFolderbarStyle);
    }

    public ContextualFolderBar(Context context, AttributeSet attrs){
        this(context, attrs, R.attr.ContextualFolderbarStyle);
    }

    public ContextualFolderBar(Context context, AttributeSet attrs, int defaultStyle){
        super(context, attrs,defaultStyle);
        // All three widths are pixel sizes read once from dimension resources.
        sourceDropdownWidth = getResources().getDimensionPixelSize(R.dimen.menu_chevron_button_width);
        maxFolderButtonWidth = getResources().getDimensionPixelSize(R.dimen.menu_folder_butoon_maximum_width);
        minFolderButtonWidth = getResources().getDimensionPixelSize(R.dimen.menu_folder_button_min_width);
        setOrientation(LinearLayout.HORIZONTAL);
        // Nothing in this class makes the bar visible again.
        setVisibility(View.GONE);
    }

    void setOnFolderItemSelectedListener(final OnFolderEventsListener listener){
        mOnFolderEventsListener = listener;
    }

    /**
     * Adds the button for prompting the user there is more directories for selection besides what's displayed on the
     * screen
     */
    void addEllipsizedButton(){
        // For the selected folder item.
        addSelectedFolderNameView("...", true);
    }

    /**
     * Adds the views to be displayed based on the latest updated model
     */
    void addSubFolderButton(final String folderName, ContextualDropDownAdapter dropdownItems,
                            boolean isStaticIcon){
        if (mFolderLevel > 0){
            // For the selected folder item.
            addSelectedFolderNameView(folderName, false);
        }

        if (dropdownItems != null){
            // For the drop down button
            ContextualToolbarDropDown sourceDropDown = new ContextualToolbarDropDown(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(sourceDropdownWidth,
                                                                             LayoutParams.MATCH_PARENT);
            sourceDropDown.setLayoutParams(params);
            sourceDropDown.setAdapter(dropdownItems);
            sourceDropDown.setShowSelectedItem(false);
            sourceDropDown.disableDropDownIfEmptyAndIsNotLastView(!isStaticIcon);
            addView(sourceDropDown);
            // The dropdown's show/hide events go to the listener through handleShowDropDown; a
            // name button, by contrast, gets its listeners in addSelectedFolderNameView.
            sourceDropDown.setOnDropDownListener(this::handleShowDropDown);
            mTotalView++;
            mFolderLevel++;
        }
    }

    /**
     * Remove all of the views displayed
     */
    void removeAllRemainingViews(){
        if (mTotalView > 0){
            // Clears the click and platform drag listeners of every child while the children are
            // still attached, then removes them.
            removedAllListenersForChildrenViews();
            removeAllViews();
            mTotalView = 0;
        }
        // Reset even when no views were present, so the next addSubFolderButton starts with a
        // chevron only.
        mFolderLevel = 0;
    }

    public void dimmFolderBar(boolean isDimm){
        for(int i = 0; i < getChildCount(); i++){
            View item = getChildAt(i);
            if (item != null) {
                // 0.6 alpha dims each child and 1.0 restores it; children added later keep their
                // own alpha.
                item.setAlpha(isDimm ? 0.6f : 1.0f);
            }
        }
    }

    /**
     * Add the selected value for the folder item in the lineart layout.
     * @param folderDisplayName The name to display in the button
     * @param isEllipsisButton For having 3 dot button
     */
    private void addSelectedFolderNameView(final String folderDisplayName, boolean isEllipsisButton){
        // For the selected folder item.
        ContextualToolbarButton folder = new ContextualToolbarButton(getContext());
        folder.setLayoutParams(ContextualToolbarButton.getDefaultLayoutParams());
        folder.setText(folderDisplayName);
        folder.setMaxWidth(maxFolderButtonWidth);
        if (!isEllipsisButton) {
            // Measuring without constraints gives the text's natural width, capped by setMaxWidth;
            // anything below minFolderButtonWidth is widened to it. The "..." button skips this
            // step and keeps its natural width.
            folder.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            int calculatedWidth = folder.getMeasuredWidth();
            if (calculatedWidth < minFolderButtonWidth){
                folder.setWidth(minFolderButtonWidth);
            }
        }
        addView(folder);
        mTotalView++;
        // The click listener forwards the button's parent, and the drop and drag listeners forward
        // the view unchanged.
        folder.setOnClickListener(this::handleFolderClick);
        folder.setDropListener(this::handleFolderDropItem);
        folder.setDragListener(this::handleFolderDragItem);
    }

    void allowDragAndDrop(boolean isAllowed){
        int totalChild = getChildCount();
        // Walks from the last child and stops at the first ContextualToolbarButton, so only the
        // deepest name button has drag and drop switched; earlier buttons keep their listeners.
        for(int i = totalChild - 1; i >= 0; i--){
            View item = getChildAt(i);
            if (item instanceof  ContextualToolbarButton) {
                ContextualToolbarButton folder = (ContextualToolbarButton) item;
                if (isAllowed) {
                    folder.setDropListener(this::handleFolderDropItem);
                    folder.setDragListener(this::handleFolderDragItem);
                }else{
                    folder.setDropListener(null);
                    folder.setDragListener(null);
                }
                break;
            }
        }
    }

    void setStartFolderLevel(int startFolderLevel) {
        mFolderLevel = startFolderLevel;
        mStartFolderLevel = startFolderLevel;
    }

    /**
     * Measures a detached button set up like a name button and returns its width. The button is
     * never added to the bar, and unlike addSelectedFolderNameView this does not apply the minimum
     * width.
     */
    int calculateFolderButtonWidth(final String folderName) {
        ContextualToolbarButton folder = new ContextualToolbarButton(getContext());
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        folder.setLayoutParams(params);
        folder.setText(folderName);
        folder.setMaxWidth(maxFolderButtonWidth);
        folder.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int calculatedWidth = folder.getMeasuredWidth();
        return calculatedWidth;
    }

    int getChevronButtonWidth(){
        return sourceDropdownWidth;
    }

    int getStartFolderLevel(){
        return mStartFolderLevel;
    }
    /**
     * For removing all listeners that has been configured for each remaining views.
     */
    private void removedAllListenersForChildrenViews(){
        int totalChild = getChildCount();
        for(int i = 0; i < totalChild; i++){
            removedAllListenersForChildView(i);
        }
    }

    private void removedAllListenersForChildView(final int position){
        View currentView = getChildAt(position);
        if (currentView != null){
            currentView.setOnClickListener(null);
            currentView.setOnDragListener(null);
        }
    }


    /**
     * Forwards directly; without a listener the event is dropped.
     */
    private void handleShowDropDown(boolean isVisible, final ContextualDropDown dropDown){
        if (mOnFolderEventsListener != null){
            mOnFolderEventsListener.onShowDropDown(isVisible, dropDown);
        }
    }

    private void handleFolderClick(final View view){
        // Sends the clicked view's parent, not the button itself, and ignores views that are not
        // ContextualButton instances.
        if (mOnFolderEventsListener != null && view instanceof ContextualButton){
            // need to forward the event to its parent
            View forwardedView = (View) view.getParent();
            mOnFolderEventsListener.onFolderClicked(forwardedView);
        }
    }

    private void handleFolderDropItem(final View item){
        if (mOnFolderEventsListener != null){
            mOnFolderEventsListener.onFolderItemDropped(item);
        }
    }

    /**
     * The button's alignment flag is passed through as the listener's isSettled argument.
     */
    private void handleFolderDragItem(final View item, boolean hasAligned){
        if (mOnFolderEventsListener != null){
            mOnFolderEventsListener.onFolderItemDragged(item, hasAligned);
        }
    }

}
