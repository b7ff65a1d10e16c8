package com.norletor.homescreen.files.folders;

import android.content.Context;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;

import com.norletor.homescreen.menu.ContextualDropDown;
import com.norletor.homescreen.menu.ContextualDropDownAdapter;
import com.norletor.homescreen.menu.ContextualToolbarButton;
import com.norletor.homescreen.menu.DropDownFolderBarItem;
import com.norletor.homescreen.menu.DropDownItem;
import com.norletor.homescreen.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class ContextualFolderBarPresenter {

    public interface OnFolderSelectedListener {
        /**
         * @param path folder path. Note: homeFolder path is ""
         * @param updateHistory indicates that {@param path} should not be added to drawer backstack.
         */
        void onFolderSelected(String path, boolean updateHistory);

        /** When true, client should trigger the collapse of the dropdown manually (if needed) */
        void requestCollapseBeforeResize(boolean beforeCollapse);
        void onShowDropDown(boolean show, final RectF visibleAnchor, final ContextualDropDown anchor);
        void onDroppedToFolder(String path);
    }

    @FunctionalInterface
    private interface Action<T> {
        void invoke(final T arg);
    }

    // Fixed width of the folder bar used to decide how many folder buttons fit.
    private static final int MAX_FOLDER_BAR_WIDTH = 1230;
    private static final int MAX_CHARACTERS_FOR_PATH = 18;

    private ContextualFolderBarModel mModel;
    private OnFolderSelectedListener mFolderSelectedListener;
    private ContextualFolderBar mView;
    private String mFileCategoryText = "";
    private String mFileSourceText = "";
    private String mLastModifiedText;
    private boolean mIsLumioSource = false;
    private boolean mIsConnectedToInternet = true;

    public ContextualFolderBarPresenter(final ContextualFolderBarModel folderBarModel,
                                        final ContextualFolderBar folderBar,
                                        final String lastModifiedText) {
        mModel = folderBarModel;
        // The model listener is registered before mView is assigned, so an update delivered during
        // setListener would find mView null.
        observeModel();

        mView = folderBar;
        observeView();

        mLastModifiedText = lastModifiedText;
    }

    public void setFileCategory(String fileCategory) {
        mFileCategoryText = fileCategory;
    }

    public void setFileSource(String fileSource) {
        mFileSourceText = fileSource;
    }

    public void setLumioSource(boolean isLumioSourceBool) {
        mIsLumioSource = isLumioSourceBool;
    }

    public void setConnectedToInternet(boolean isConnectedToInternetBool) {
        mIsConnectedToInternet = isConnectedToInternetBool;
    }

    public void setFolderSelectedListener(OnFolderSelectedListener folderSelectedListener) {
        mFolderSelectedListener = folderSelectedListener;
    }

    /**
     * Allow usage of Drag & Drop. When disabled, this will prevent the start of a drag.
     */
    public void allowDragAndDrop(final boolean allow) {
        mView.allowDragAndDrop(allow);
    }

    /**
     * Remove the given folder titles from the drop down of the current folder.
     */
    public void removeSelectedFoldersFromAdapter(final Set<String> childrenList) {
        final String currentPath = mModel.getCurrentPath();

        for (int i = 0; i < mView.getChildCount(); i++) {
            final View selectedView = mView.getChildAt(i);
            if (selectedView instanceof ContextualDropDown) {
                final int level = getFolderLevelForView(selectedView);

                // Only the drop down showing the children of the current folder is edited.
                if (Objects.equals(mModel.getFolderPath(level), currentPath)) {
                    ContextualDropDown viewAdapter = (ContextualDropDown) selectedView;
                    ContextualDropDownAdapter adapter = viewAdapter.getAdapter();

                    // Matching is by title, so every displayed item with a listed title is marked,
                    // duplicates included.
                    for (String titleToRemove : childrenList) {
                        for (DropDownItem item : adapter.getDisplayedItems()) {
                            if (Objects.equals(titleToRemove, item.title)) {
                                adapter.addToRemoveList(item.id);
                            }
                        }
                    }
                    // Removal is two steps: mark by id, then drop all marked items at once, so the
                    // displayed list is not changed while it is being iterated.
                    adapter.removeSelectedFromDisplayedItems();
                    viewAdapter.disableDropDownIfEmpty();
                }
            }
        }
    }

    public void dimFolderBar(boolean shouldDim) {
        mView.dimmFolderBar(shouldDim);
    }

    /**
     * Restore the original folder structure.<br>
     * All selected items become unselected on the Drop down
     */
    public void restoreOriginalAndSelection() {
        final int childCount = mView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = mView.getChildAt(i);
            if (child instanceof ContextualDropDown) {
                ContextualDropDown dropDown = (ContextualDropDown) child;
                dropDown.cancelAllAnimations();
                // Undoes removals made by removeSelectedFoldersFromAdapter; animations are
                // cancelled first so none acts on the restored list.
                dropDown.getAdapter().restoreDisplayedItems();
                dropDown.disableDropDownIfEmpty();
            }
        }
    }

    /**
     * Collapse every drop down that is expanded.
     */
    public void collapseIfExpanded() {
        // Only expanded drop downs are touched, so collapsed ones keep their running animations.
        collapseAll(dropDown -> {
            if (dropDown.isExpanded()) {
                handleButtonState(false, dropDown);
                dropDown.cancelAllAnimations();
                dropDown.collapseChevron();
            }
        });
    }

    /** Chevron should be collapsed on all folder views regardless of whether or not they're expanded */
    public void collapseChevron() {
        collapseAll(dropDown -> {
            handleButtonState(false, dropDown);
            dropDown.collapseChevron();
        });
    }

    /**
     * Opens one FolderDropDown and notifies the client accordingly.
     */
    public void openFolder(final ContextualDropDown dropDown, final DropDownItem item) {
        if (mIsLumioSource) {
            if (mIsConnectedToInternet) {
                // item.id is the item's position in its drop down list, as set by
                // adapterFromChildList, so the int cast is exact.
                boolean updateHistory = mModel.updateLumioCurrentFolder(getFolderLevelForView(dropDown), (int) item.id);
                trigCallbackFolderClick(mModel.getCurrentPath(), updateHistory);
            } else {
                trigCallbackFolderClick(mModel.getCurrentPath(), true);
            }
        } else {
            mModel.updateCurrentFolder(getFolderLevelForView(dropDown), (int) item.id);
            trigCallbackFolderClick(mModel.getCurrentPath(), false);
        }
    }

    public String getPathForDroppedItem(final ContextualDropDownAdapter adapter, final DropDownItem item) {
        final int childCount = mView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = mView.getChildAt(i);

            if (child instanceof ContextualDropDown) {
                ContextualDropDown dropDown = (ContextualDropDown) child;

                if (Objects.equals(dropDown.getAdapter(), adapter)) {
                    // Lumio paths resolve by item id, other sources by title. Returns null when no
                    // drop down on the bar owns the adapter.
                    return mIsLumioSource ? mModel.getLumioFolderPath(getFolderLevelForView(child), item.id) :
                            mModel.getFolderPath(getFolderLevelForView(child), item.title);
                }
            }
        }

        return null;
    }

    /********************************************** PRIVATE METHODS *******************************************************/
    private void observeModel() {
        mModel.setListener((updatedParentNames, children) -> {
            final int childrenCount = children.size();

            // Visibility changes only at the extremes: shown once there are parent names, hidden
            // only when parents and children are both empty, otherwise left as it is.
            if (!updatedParentNames.isEmpty() && !mView.isShown()) {
                mView.setVisibility(View.VISIBLE);
            } else if (updatedParentNames.isEmpty() && childrenCount == 0) {
                mView.setVisibility(View.GONE);
            }

            // delete all remaining views incase model has decreased in size
            mView.removeAllRemainingViews();

            final int chevronButtonWidth = mView.getChevronButtonWidth();
            // Space left after the category, source and last-modified buttons take their share of
            // the fixed bar width.
            int availableWidth = MAX_FOLDER_BAR_WIDTH - mView.calculateFolderButtonWidth(mFileCategoryText) -
                                    mView.calculateFolderButtonWidth(mFileSourceText) -
                                    mView.calculateFolderButtonWidth(mLastModifiedText);

            // calculates the width of each folder button. If needed, add ... and increase starting folder level.
            boolean isEllipsisNeeded = false;
            int startFolderLevel = 0;
            // Trimming only happens with two or more folders, so a single too-wide folder is never
            // hidden behind "...".
            if (childrenCount >= 2) {
                int currentWidth = chevronButtonWidth;
                int[] folderButtonWidthArr = new int[childrenCount];
                for (int i = 0; i < childrenCount; i++) {
                    Folder currentFolder = children.get(i);

                    folderButtonWidthArr[i] = mView.calculateFolderButtonWidth(currentFolder.getName());
                    currentWidth += folderButtonWidthArr[i] + chevronButtonWidth;

                    // if the sum of button widths surpass folder bar width, decrement left side & set flag to add "..."
                    while (currentWidth > availableWidth) {
                        isEllipsisNeeded = true;
                        startFolderLevel++;
                        currentWidth = currentWidth - folderButtonWidthArr[startFolderLevel - 1] - chevronButtonWidth;
                    }
                }
            }

            // folder bar cannot fit items with current text; denote hidden path items with ...
            if (isEllipsisNeeded) {
                mView.addEllipsizedButton();
                mView.setStartFolderLevel(startFolderLevel);
            } else {
                // start folder level is only reset when no ellipsis is needed
                mView.setStartFolderLevel(0);

                final boolean isChildrenEmpty = children.isEmpty();
                if (updatedParentNames.size() > 0 || !isChildrenEmpty) {
                    String currentInitial = isChildrenEmpty ? "" : children.get(0).getName();
                    mView.addSubFolderButton("", adapterFromChildList(updatedParentNames, currentInitial), !isChildrenEmpty);
                }
            }

           int newStartFolderLevel = 0;
           // only draw views if the folder must be displayed on the screen
           // (double counting occurs when startFolderLevel is incremented)
            for (int i = 0; i < children.size(); i++) {
                // Folders before startFolderLevel are hidden behind "..." and get no views.
                if (newStartFolderLevel >= startFolderLevel) {
                    Folder currentFolder = children.get(i);
                    // Each drop down marks the next folder in the path as its current entry; the
                    // last folder has none.
                    String currentInitial = i + 1 < children.size() ?
                            children.get(i + 1).getName() : "";

                    ContextualDropDownAdapter adapter = null;
                    if (currentFolder.getNameOfChildren().size() > 0) {
                        adapter = adapterFromChildList(currentFolder.getNameOfChildren(),
                                                       currentInitial);
                    }
                    // Only the last folder button is drawn without a chevron.
                    final boolean hasChevron = children.size() - 1 != i;
                    mView.addSubFolderButton(currentFolder.getName(), adapter, hasChevron);
                }
                newStartFolderLevel++;
            }
        });
    }

    private void observeView() {
        mView.setOnFolderItemSelectedListener(new ContextualFolderBar.OnFolderEventsListener() {
            @Override
            public void onFolderClicked(View folder) {
                if (mIsLumioSource) {
                    if (mIsConnectedToInternet) {
                        boolean updateHistory = false;
                        // The "..." button maps to its own level; a named button is placed one
                        // index ahead of the level it opens, hence the + 1. -1 is passed as the
                        // item id, unlike openFolder, which passes the chosen item's id.
                        if (isFolderNameHidden((ContextualToolbarButton) folder)) {
                            updateHistory = mModel.updateLumioCurrentFolder(getFolderLevelForView(folder), -1);
                        } else {
                            updateHistory = mModel.updateLumioCurrentFolder(getFolderLevelForView(folder) + 1, -1);
                        }
                        trigCallbackFolderClick(mModel.getCurrentPath(), updateHistory);
                    } else {
                        trigCallbackFolderClick(mModel.getCurrentPath(), true);
                    }
                } else {
                    if (isFolderNameHidden((ContextualToolbarButton) folder)) {
                        mModel.updateCurrentFolder(getFolderLevelForView(folder), -1);
                    } else {
                        mModel.updateCurrentFolder(getFolderLevelForView(folder) + 1, -1);
                    }
                    trigCallbackFolderClick(mModel.getCurrentPath(), false);
                }
            }


            @Override
            public void onShowDropDown(boolean shouldShow, final ContextualDropDown dropDown) {
                // Handle the state of the button that should be below the dropDown (on the right)
                handleButtonState(shouldShow, dropDown);

                if (mFolderSelectedListener != null) {
                    mFolderSelectedListener.requestCollapseBeforeResize(shouldShow);

                    // Deferred to a later UI-thread message, after the collapse request, so the
                    // rect is measured once the current event has been handled.
                    mView.post(() -> {
                        final RectF rectFromView = calcFolderBarRect(dropDown);
                        mFolderSelectedListener.onShowDropDown(shouldShow, rectFromView, dropDown);
                    });
                }
            }

            @Override
            public void onFolderItemDropped(View child) {
                // Add + 1 for the next button path
                int level = getFolderLevelForView(child) + 1;

                trigCallbackDropToFolder(mModel.getFolderPath(level));
            }

            @Override
            public void onFolderItemDragged(View child, boolean exited) {
                // Drag feedback goes to the drop down just left of the hovered child, and only
                // when that drop down is collapsed.
                final int previousChildIndex = mView.indexOfChild(child) - 1;
                if (previousChildIndex >= 0) {
                    View currentChild = mView.getChildAt(previousChildIndex);
                    if (currentChild instanceof ContextualDropDown) {
                        ContextualDropDown dropDown = (ContextualDropDown) currentChild;
                        dropDown.cancelAllAnimations();
                        if (! dropDown.isExpanded()) {
                            if (exited) {
                                dropDown.exitDragAnimation();
                            } else {
                                dropDown.enterDragAnimation();
                            }
                        }
                    }
                }
            }
        });
    }

    private void trigCallbackDropToFolder(String path) {
        if (mFolderSelectedListener != null) {
            mFolderSelectedListener.onDroppedToFolder(path);
        }
    }

    private void trigCallbackFolderClick(String path, boolean updateHistory) {
        if (mFolderSelectedListener != null) {
            mFolderSelectedListener.onFolderSelected(path, updateHistory);
        }
    }

    private ContextualDropDownAdapter adapterFromChildList(List<String> listOfChild,
                                                           String currentChild) {
        ArrayList<DropDownItem> items = new ArrayList<>();

        for (int i = 0; i < listOfChild.size(); i++) {
            // Item ids are list positions, which openFolder and getPathForDroppedItem use to find
            // the entry in the model.
            items.add(DropDownFolderBarItem.createItem(listOfChild.get(i), i));
        }
        return new ContextualDropDownAdapter(items, currentChild);
    }

    /**
     * Takes the view and retrieves the right side button and put it into the expanded state. Animation
     * triggered is the result of a cross-state change.
     */
    private void handleButtonState(boolean toExpand, final View view) {
        final int nextButtonIndex = mView.indexOfChild(view) + 1;
        // getChildAt returns null past the last child, and the instanceof check then skips it.
        final View nextChild = mView.getChildAt(nextButtonIndex);

        if (nextChild instanceof ContextualToolbarButton) {
            ContextualToolbarButton button = (ContextualToolbarButton) nextChild;
            boolean previousExpandState = button.isSelected();
            button.setSelected(toExpand);

            // Trigger the animation only if the state is different
            if (previousExpandState != button.isSelected()) {
                button.animateExpanded(toExpand);
            }
        }
    }

    /**
     * Retrieves rect that includes the size of view and calculates a size for button on the right
     * if there is one, otherwise uses the size calculated by ContextualToolbarButton
     */
    private RectF calcFolderBarRect(ContextualDropDown view) {
        final int nextButtonIndex = mView.indexOfChild(view) + 1;
        final View nextChild = mView.getChildAt(nextButtonIndex);
        final RectF viewRect = Utils.getRectFromView(view);

        // Take ownership over the spacer between the view
        viewRect.left -= 1f;

        ContextualDropDownAdapter adapter = view.getAdapter();
        final String longestTitle = adapter != null ?
                adapter.getLargestTitle() : "";
        final int flatWidth = calcDesiredButtonWidth(view.getContext(), longestTitle);

        // Take the width calculated using calcDesiredButtonWidth() or the width of the child
        final int maxWidth = nextChild != null ? Math.max(flatWidth, nextChild.getWidth()) : flatWidth;
        viewRect.right += mView.getChevronButtonWidth() + maxWidth;
        return viewRect;
    }

    /**
     * To compute how big the button associated to the dropDown should be
     */
    private int calcDesiredButtonWidth(final Context context, String biggerText) {
        // Truncate the string
        if (!TextUtils.isEmpty(biggerText) && biggerText.length() > MAX_CHARACTERS_FOR_PATH) {
            // Titles longer than 18 characters are cut to 17. Example: a 25-character title is
            // measured by its first 17 characters.
            biggerText = biggerText.substring(0, MAX_CHARACTERS_FOR_PATH - 1);
        }

        return ContextualToolbarButton.calculateFolderButtonWidth(context, biggerText);
    }

    /**
     * Get the folder level (index into model.children list).
     * @param view Represents one button and one dropdown.
     */
    private int getFolderLevelForView(View view) {
        // the real folder level in model is i/2 in the folder bar, the folder bar can change when size change we add a offset for
        // actual folder level.
        return (mView.indexOfChild(view) / 2) + mView.getStartFolderLevel();
    }

    private void collapseAll(final Action<ContextualDropDown> dropDownAction) {
        for (int i = 0; i < mView.getChildCount(); i++) {
            View child = mView.getChildAt(i);
            if (child instanceof ContextualDropDown) {
                dropDownAction.invoke((ContextualDropDown) child);
            }
        }
    }

    private boolean isFolderNameHidden(ContextualToolbarButton view) {
        return "...".equals(view.getText());
    }
}
