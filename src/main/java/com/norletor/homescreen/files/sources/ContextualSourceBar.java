/*
 * Manages a horizontal bar with two button-and-dropdown pairs, one for the category and one for
 * the source, built from the list given to setSourceCategories. The category dropdown lists every
 * category header with its sources under it, while the source dropdown starts with the MY_FILES
 * sources and is rebuilt from the chosen category's sources on each setSource call. Selecting a
 * source retitles, resizes and re-icons the buttons, and hides the category button and source
 * dropdown when the source belongs to NO_CATEGORY. Opening or closing a dropdown widens or shrinks
 * its button, collapses the other pair, adjusts tinting and reports a view box to the listener.
 */
package com.norletor.homescreen.files.sources;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.norletor.homescreen.R;
import com.norletor.homescreen.menu.ContextualDropDown;
import com.norletor.homescreen.menu.ContextualDropDownAdapter;
import com.norletor.homescreen.menu.ContextualToolbarButton;
import com.norletor.homescreen.menu.ContextualToolbarDropDown;
import com.norletor.homescreen.menu.DropDownCategoryItem;
import com.norletor.homescreen.menu.DropDownItem;
import com.norletor.homescreen.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class is responsible for managing the contextual source button and the source
 * drop downs. There are two sets of source button, source dropdown, and drop down
 * deemed as the "Category" one and the other as "Source". The button and dropdown
 * are depending on each other so there are callbacks between them to handle all the
 * scenarios.
 */
public class ContextualSourceBar extends LinearLayout {

    /**
     * Events sent to the host; onSourceClicked comes from a background click on either button, and
     * onDroppedToSource comes only from a drop on the source button.
     */
    public interface OnFileSourceEventsListener {
        void onDroppedToSource();

        void onSourceClicked();

        /**
         * Receives the dropdown's adapter and a box starting at the anchoring dropdown, widened to
         * the right by the button's new measured width.
         */
        void onShowDropDown(boolean looksLikeItIsOpening, final RectF viewBox,
                final ContextualDropDownAdapter adapter);

        /**
         * Only the category dropdown raises this, always right after onShowDropDown.
         */
        void onShowCategoryDropDown(boolean looksLikeItIsOpening);
    }

    private ContextualToolbarDropDown mFilesCategoryDropdown;
    private ContextualToolbarButton mFilesCategoryButton;

    private ContextualToolbarDropDown mFilesSourceDropdown;
    private ContextualToolbarButton mFilesSourceButton;

    /**
     * Starts empty rather than null so hasItemSelected works before setup; the getSelected methods
     * still throw on an empty list until setSourceCategories supplies items.
     */
    private List<Category> categories = Collections.emptyList();

    private OnFileSourceEventsListener mOnSourceEventsListener;
    /**
     * Padding added to a closed button's measured title width; an open button adds the dropdown's
     * width instead.
     */
    private int extraWidth;

    /**
     * The layout must be inflated before the findViewById calls, and both buttons share the same
     * click handler, while only the source button gets a drop handler.
     */
    public ContextualSourceBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.contextual_file_source_bar, this);
        setOrientation(HORIZONTAL);

        extraWidth = (int) getResources().getDimension(R.dimen.menu_padding_end_extra);

        mFilesCategoryDropdown = findViewById(R.id.dropdown_category);
        mFilesCategoryDropdown.allowDragNDrop(true);
        mFilesCategoryDropdown.setOnDropDownListener(this::handleCategoryDropDown);

        mFilesCategoryButton = findViewById(R.id.button_category);
        mFilesCategoryButton.setOnBackgroundClickListener(this::handleSourceClick);

        mFilesSourceDropdown = findViewById(R.id.dropdown_source);
        mFilesSourceDropdown.allowDragNDrop(true);
        mFilesSourceDropdown.setOnDropDownListener(this::handleSourceDropDown);

        mFilesSourceButton = findViewById(R.id.button_source);
        mFilesSourceButton.setDropListener(this::handleDropToSource);
        mFilesSourceButton.setOnBackgroundClickListener(this::handleSourceClick);
    }

    public ContextualSourceBar(Context context) {
        // Both shorter constructors delegate here with the bar's default style attribute.
        this(context, null, R.attr.ContextualFolderBarWithDividersStyle);
    }

    public ContextualSourceBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.ContextualFolderBarWithDividersStyle);
    }

    /**
     * Dims the source button only while the category button is visible, but always dims the source
     * dropdown; undimming resets both to full opacity.
     */
    public void dimCategoryButton(final boolean dim) {
        if (dim) {
            if (mFilesCategoryButton.getVisibility() == View.VISIBLE) {
                mFilesSourceButton.setAlpha(0.6f);
            }
            mFilesSourceDropdown.setAlpha(0.6f);
        } else {
            mFilesSourceButton.setAlpha(1);
            mFilesSourceDropdown.setAlpha(1);
        }
    }

    public View getAnchorView() {
        // The category dropdown is the anchor because the category dropdown event computes its
        // view box from this view.
        return mFilesCategoryDropdown;
    }

    /**
     * Passing null detaches the buttons' click, drag and drop handlers and the source dropdown's
     * listener; the category dropdown's listener stays, and a later non-null listener does not
     * reattach what was removed.
     */
    public void setOnFolderItemSelectedListener(OnFileSourceEventsListener listener) {
        mOnSourceEventsListener = listener;

        if (listener == null) {

            mFilesCategoryButton.setOnDragListener(null);
            mFilesCategoryButton.setOnBackgroundClickListener(null);
            mFilesCategoryButton.setDropListener(null);
            mFilesSourceDropdown.setOnDropDownListener(null);
            mFilesSourceDropdown.setOnClickListener(null);

            mFilesSourceButton.setOnDragListener(null);
            mFilesSourceButton.setOnBackgroundClickListener(null);
            mFilesSourceButton.setDropListener(null);
        }
    }

    /**
     * Update the category button icon when the file source / category drop down list loads an icon
     * from url.
     *
     * @param categoryItemId of drop down item representing current category
     * @param iconPath other path to load icon from
     */
    public void updateCategoryButtonIcon(long categoryItemId, final String iconPath) {
        // A null or empty path leaves everything unchanged.
        if (!TextUtils.isEmpty(iconPath)) {
            ContextualDropDownAdapter adapter = mFilesCategoryDropdown.getAdapter();
            if (adapter != null) {
                // Only the first item with the matching id is changed, and the button reloads its
                // icon only when that item is the current category selection.
                for (DropDownItem item : adapter.getDisplayedItems()) {
                    if (item.id == categoryItemId) {
                        item.iconUrl = iconPath;
                        if (mFilesCategoryDropdown.getSelectedItemId() == categoryItemId) {
                            mFilesCategoryButton.setIconAsync(item.iconUrl, item.iconResId);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Searches the source dropdown, not the category one; the resource icon replaces any URL icon,
     * and the adapter is told to redraw.
     */
    public void updateCategoryButtonIcon(long categoryItemId, final int iconResId) {
        ContextualDropDownAdapter adapter = mFilesSourceDropdown.getAdapter();
        if (adapter != null) {
            for (DropDownItem item : adapter.getDisplayedItems()) {
                if (item.id == categoryItemId) {
                    item.iconResId = iconResId;
                    item.iconUrl = null;
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Enable or disable drag and drop for an item in buttons drop down
     *
     * @param allowed true to allow dragged items to be dropped
     */
    public void setAllowDnDToSource(final boolean allowed, final SourceType dstSourceType) {
        // The effective flag on each matching item is still limited by canSourceUseDragAndDrop, so
        // allowing a source outside that set leaves it disabled.
        setAllowDnDForItem(mFilesCategoryDropdown, dstSourceType.ID, allowed);
        setAllowDnDForItem(mFilesSourceDropdown, dstSourceType.ID, allowed);
    }

    /**
     * Enable / Disable all items in drop down lists for drag and drop
     * @param allowed true to enable drag and drop
     */
    public void setAllowDnDToDropDown(final boolean allowed) {
        // Toggles drag and drop for the whole dropdowns, separate from the per-item flags set by
        // setAllowDnDForItem.
        mFilesCategoryDropdown.allowDragNDrop(allowed);
        mFilesSourceDropdown.allowDragNDrop(allowed);
    }

    /**
     * Allows Dropping to the current source in the source button
     * @param allowed value
     */
    public void allowDragAndDropForCurrentSource(final boolean allowed) {
        // Removing the drop listener stops drops on the source button from reaching
        // handleDropToSource and the listener.
        mFilesSourceButton.setDropListener(
                allowed ? this::handleDropToSource : null);

        ContextualDropDownAdapter adapter = mFilesSourceDropdown.getAdapter();
        if (adapter != null) {
            // The selection is read from the source dropdown but applied to the matching entry in
            // the category dropdown.
            DropDownItem selectedItem = adapter.getSelectedItem();
            if (selectedItem != null) {
                setAllowDnDForItem(mFilesCategoryDropdown, selectedItem.id, allowed);
            }
        }
    }

    public void setSource(SourceCategory selectedSourceCategory) {

        // Categories are matched by identity; if none matches, nothing changes.
        for (Category category : categories) {
            SourceCategory folder = category.getCategory();
            if (folder == selectedSourceCategory) {
                updateCategoryButton(folder);
                setSourceDropDownAdapter(category.getSources());
                // Always selects the first source, so a matched category must have at least one
                // source or get(0) throws.
                updateSourceButton(category.getSources().get(0));
                break;
            }
        }
    }

    public void setSource(SourceType selectedSourceType) {
        for (Category category : categories) {
            List<SourceType> folders = category.getSources();
            for (SourceType folder : folders) {
                // Source types are matched by ID and the first match wins; the method returns
                // straight after it.
                if (folder.ID == selectedSourceType.ID) {
                    SourceCategory folderCategory = category.getCategory();
                    if (SourceCategory.NO_CATEGORY == folderCategory) {
                        // Sources without a category hide the category button and source dropdown;
                        // updateCategoryButton shows them again otherwise.
                        updateButtonsOnSourceChange(false);
                    } else {
                        updateCategoryButton(folderCategory);
                    }
                    // Replaces the source dropdown's items with this category's sources,
                    // discarding any per-item changes made to the previous adapter.
                    setSourceDropDownAdapter(folders);
                    updateSourceButton(folder);
                    return;
                }
            }
        }
    }

    public void setSource(long sourceId) {

        // Negative ids are read as categories and ids of zero or above as source types, so -3 goes
        // to SourceCategory.fromValue and 3 to SourceType.fromValue.
        if (sourceId < 0) {
            setSource(SourceCategory.fromValue(sourceId));
        } else {
            setSource(SourceType.fromValue(sourceId));
        }
    }

    public boolean hasItemSelected() {
        boolean selected = false;
        ContextualDropDownAdapter adapter = mFilesSourceDropdown.getAdapter();
        if (adapter != null && adapter.getSelectedItem() != null) {
            selected = true;
        } else if (categories != null && !categories.isEmpty()) {
            selected = true;
        }
        return selected;
    }

    public SourceCategory getSelectedCategoryItem() {
        ContextualDropDownAdapter adapter = mFilesCategoryDropdown.getAdapter();
        if (adapter != null && adapter.getSelectedItem() != null) {
            // The category dropdown keeps a selected id even though setShowSelectedItem(false)
            // hides it in the list.
            return SourceCategory.fromValue(adapter.getSelectedItem().id);
        }
        // Falls back to the first category; throws if the category list is empty.
        return categories.get(0).getCategory();
    }

    public SourceType getSelectedItem() {
        ContextualDropDownAdapter adapter = mFilesSourceDropdown.getAdapter();
        if (adapter != null && adapter.getSelectedItem() != null) {
            return SourceType.fromValue(adapter.getSelectedItem().id);
        }
        // Falls back to the first category's first source, which needs both lists non-empty.
        return categories.get(0).getSources().get(0);
    }

    /**
     * Closes both dropdowns, restores the source button's tint (off only for SLS) and shrinks both
     * buttons to their title width plus extraWidth.
     */
    public void collapseChevron() {
        mFilesSourceDropdown.collapseChevron();
        mFilesCategoryDropdown.collapseChevron();
        mFilesSourceButton.useTint(needTintModeForIcon(getSelectedItem()));
        resizeAndSelectButton(mFilesSourceButton, mFilesSourceDropdown, false);
        resizeAndSelectButton(mFilesCategoryButton, mFilesCategoryDropdown, false);
    }

    public void setSourceCategories(List<Category> categories) {
        this.categories = categories;

        List<DropDownItem> sources = new ArrayList<>();
        List<DropDownItem> folders = new ArrayList<>();
        Resources res = getResources();
        // Builds the category list in order: each category's header item followed by its sources.
        for (Category folderCategory : categories) {
            SourceCategory category = folderCategory.getCategory();
            List<SourceType> items = folderCategory.getSources();
            if (SourceCategory.NO_CATEGORY == category) {
                // The NO_CATEGORY header has no title, and its sources become undivided category
                // items that allow drag and drop only for USB.
                folders.add(DropDownCategoryItem.createItem(null, category.ID,
                    category.ICON_RES_ID));
                for (SourceType source : items) {
                    folders.add(DropDownCategoryItem.createNoDivider(
                        res.getString(source.TITLE_RES_ID),
                        source.ID, source.ACCESS_ID,
                        source.ICON_RES_ID, canCategoryUseDragAndDrop(source)));
                }

            } else {
                // All MY FILES folders are considered as Source too
                folders.add(DropDownCategoryItem.createItem(res.getString(category.TITLE_RES_ID),
                    category.ID, category.ICON_RES_ID));
                for (SourceType source : items) {
                    // Titled categories use plain items whose drag and drop follows
                    // canSourceUseDragAndDrop.
                    DropDownItem item = DropDownItem.createItem(
                        res.getString(source.TITLE_RES_ID),
                        source.ID, source.ACCESS_ID,
                        source.ICON_RES_ID, canSourceUseDragAndDrop(source));
                    folders.add(item);
                    if (SourceCategory.MY_FILES == category) {
                        // MY_FILES items are the same instances placed in the category list, so
                        // the source dropdown initially shows MY_FILES sources.
                        sources.add(item);
                    }
                }
            }
        }

        // Create a dropdowns adapter with the new items and replace existing dropdowns adapter.
        mFilesSourceDropdown.setAdapter(new ContextualDropDownAdapter(sources));

        mFilesCategoryDropdown.setAdapter(new ContextualDropDownAdapter(folders));
        // Both adapters are replaced, so earlier selections and item flags do not carry over.
        mFilesCategoryDropdown.setShowSelectedItem(false);

    }

    private void setSourceDropDownAdapter(List<SourceType> items) {
        Resources resources = getResources();
        // Makes fresh items from the given sources; nothing is reused from the category dropdown's
        // items.
        List<DropDownItem> sources = new ArrayList<>(items.size());
        for (SourceType source : items) {
            sources.add(DropDownItem.createItem(resources.getString(source.TITLE_RES_ID),
                source.ID, source.ACCESS_ID, source.ICON_RES_ID,
                canSourceUseDragAndDrop(source)));
        }

        mFilesSourceDropdown.setAdapter(new ContextualDropDownAdapter(sources));
    }

    private void updateCategoryButton(final SourceCategory category) {
        // Shows the category button and source dropdown first, undoing any hiding by a NO_CATEGORY
        // selection.
        updateButtonsOnSourceChange(true);

        String title = getResources().getString(category.TITLE_RES_ID);
        mFilesCategoryButton.setText(title);

        int requiredSize = measureButtonWidth(getContext(), title);
        // Width is the title's natural width plus extraWidth, the same closed width
        // resizeAndSelectButton uses.
        mFilesCategoryButton.setWidth(requiredSize + extraWidth);

        mFilesCategoryButton.setIcon(category.ICON_RES_ID);

        mFilesCategoryDropdown.setSelectedItem(category.ID);
        // Runs after the selection is set because it reads the selected item; if that item has a
        // web icon, it replaces the resource icon set above.
        setCategoryButtonIcon();
    }

    private void setAllowDnDForItem(ContextualDropDown dropDown, long itemId,
            final boolean allowed) {
        // Set drag and drop props for the matching list item
        ContextualDropDownAdapter adapter = dropDown.getAdapter();
        if (adapter != null) {
            for (DropDownItem item : adapter.getDisplayedItems()) {
                // Only the first item with a matching id changes; for example, allowed true with a
                // DOWNLOADS id still yields false, because DOWNLOADS is not in
                // canSourceUseDragAndDrop.
                if (itemId == item.id) {
                    item.useDragAndDrop = allowed && canSourceUseDragAndDrop(item.id);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    private boolean canSourceUseDragAndDrop(SourceType sourceType) {
        return canSourceUseDragAndDrop(sourceType.ID);
    }

    private boolean canSourceUseDragAndDrop(long sourceTypeId) {
        // True only for BOARD, SHARED, USB and SLS.
        return (sourceTypeId == SourceType.BOARD.ID ||
                sourceTypeId == SourceType.SHARED.ID ||
                sourceTypeId == SourceType.USB.ID ||
                sourceTypeId == SourceType.SLS.ID);
    }

    private boolean canCategoryUseDragAndDrop(SourceType sourceType) {
        // Sources under NO_CATEGORY in the category list allow drag and drop only for USB.
        return (sourceType.ID == SourceType.USB.ID);
    }

    private void setCategoryButtonIcon() {
        ContextualDropDownAdapter adapter = mFilesCategoryDropdown.getAdapter();
        if (adapter != null) {
            DropDownItem selectedItem = adapter.getSelectedItem();
            // A selected item with no web icon keeps the resource icon already set on the button.
            if (selectedItem != null && selectedItem.hasWebIcon()) {
                mFilesCategoryButton.setIconAsync(selectedItem.iconUrl, selectedItem.iconResId);
            }
        }
    }

    private void updateSourceButton(SourceType type) {
        String title = getResources().getString(type.TITLE_RES_ID);
        mFilesSourceButton.setText(title);

        int requiredSize = measureButtonWidth(getContext(), title);
        mFilesSourceButton.setWidth(requiredSize + extraWidth);

        mFilesSourceButton.setIcon(type.ICON_RES_ID);

        // Marks the source in the source dropdown, which must already hold the adapter built by
        // setSourceDropDownAdapter for the selection to match.
        mFilesSourceDropdown.setSelectedItem(type.ID);

        mFilesSourceButton.useTint(needTintModeForIcon(type));
    }

    private boolean needTintModeForIcon(SourceType sourceType) {
        // SLS is the only source shown without tint.
        return sourceType != SourceType.SLS;
    }

    private void updateButtonsOnSourceChange(boolean showCategory) {
        if (showCategory) {
            mFilesCategoryButton.setVisibility(View.VISIBLE);
            mFilesSourceDropdown.setVisibility(View.VISIBLE);
        } else {
            mFilesCategoryButton.setVisibility(View.GONE);
            mFilesSourceDropdown.setVisibility(View.GONE);
        }
    }

    private void handleSourceClick(View view) {
        collapseChevron();
        if (mOnSourceEventsListener != null) {
            mOnSourceEventsListener.onSourceClicked();
        }
    }

    private void handleDropToSource(View view) {
        collapseChevron();
        if (mOnSourceEventsListener != null) {
            mOnSourceEventsListener.onDroppedToSource();
        }
    }

    private void handleCategoryDropDown(boolean looksLikeItIsOpening, ContextualDropDown dropDown) {
        ContextualToolbarButton buttonToBeSized;
        // When the category button is hidden (a NO_CATEGORY source), the category dropdown widens
        // the source button instead.
        if (mFilesCategoryButton.getVisibility() == View.VISIBLE) {
            buttonToBeSized = mFilesCategoryButton;
        } else {
            buttonToBeSized = mFilesSourceButton;
        }
        int expandedWidth = resizeAndSelectButton(buttonToBeSized, dropDown, looksLikeItIsOpening);

        // Collapses the source pair so that only one dropdown looks open at a time.
        mFilesSourceDropdown.collapseChevron();
        mFilesSourceButton.animateExpanded(false);
        SourceType selectedItem = getSelectedItem();

        if (looksLikeItIsOpening) {
            // On opening, the source button keeps its tint only when the category button is the
            // one expanding; if the source button expands, its tint is turned off.
            if(needTintModeForIcon(selectedItem)) {
                mFilesSourceButton.useTint(buttonToBeSized == mFilesCategoryButton);
            }
        } else {
            // On closing a widened source button, RECENTS and USB get their tint back; other
            // sources keep the tint set on opening.
            if (buttonToBeSized == mFilesSourceButton &&
                    (selectedItem.ID == SourceType.RECENTS.ID ||
                            selectedItem.ID == SourceType.USB.ID )) {
                mFilesSourceButton.useTint(Boolean.TRUE);
            }
        }

        buttonToBeSized.animateExpanded(looksLikeItIsOpening);
        if (mOnSourceEventsListener != null) {
            // The box is anchored on the category dropdown and extended by the widened button's
            // measured width.
            RectF viewBox = recalculateViewBox(mFilesCategoryDropdown, expandedWidth);
            mOnSourceEventsListener.onShowDropDown(looksLikeItIsOpening, viewBox,
                dropDown.getAdapter());
            mOnSourceEventsListener.onShowCategoryDropDown(looksLikeItIsOpening);
        }
    }

    private void handleSourceDropDown(boolean looksLikeItIsOpening, ContextualDropDown dropDown) {

        int expandedWidth = resizeAndSelectButton(mFilesSourceButton, dropDown,
                looksLikeItIsOpening);
        mFilesCategoryDropdown.collapseChevron();
        mFilesCategoryButton.animateExpanded(false);

        mFilesSourceButton.animateExpanded(looksLikeItIsOpening);
        // The source button is untinted while open, and tinted after closing unless the source is
        // SLS.
        mFilesSourceButton.useTint(!looksLikeItIsOpening &&
                needTintModeForIcon(getSelectedItem()));

        if (mOnSourceEventsListener != null) {
            RectF viewBox = recalculateViewBox(mFilesSourceDropdown, expandedWidth);
            mOnSourceEventsListener.onShowDropDown(looksLikeItIsOpening, viewBox,
                dropDown.getAdapter());
        }
    }

    /**
     * Returns the button's measured width after resizing, which the handlers use to widen the
     * listener's view box.
     */
    private int resizeAndSelectButton(ContextualToolbarButton button, ContextualDropDown dropDown,
            boolean looksLikeItIsOpening) {
        // Resize the source button on opening as to fit the drop down and back again for title
        String title = button.getText();
        int requiredSize;
        if (looksLikeItIsOpening) {
            ContextualDropDownAdapter adapter = dropDown.getAdapter();
            if (adapter != null) {
                // Opening sizes the button for the widest item title in the dropdown plus the
                // dropdown's width; for example, a widest title of 180px with a 48px dropdown
                // gives 228px. A null adapter falls back to the button's own text.
                title = findLargestStringInAdapter(button.getContext(), adapter);
            }
            requiredSize = measureButtonWidth(button.getContext(), title);
            requiredSize += dropDown.getWidth();
        } else {
            requiredSize = measureButtonWidth(button.getContext(), title);
            requiredSize += extraWidth;
        }

        // Select button and position/size button again
        button.hideBloom();
        // Selection follows the open state, and the image margin is used only when closed.
        button.setSelected(looksLikeItIsOpening);

        button.setWidth(requiredSize);
        button.updateImageMargin(!looksLikeItIsOpening);
        // Request approximate size of view after resize for view to be laid out as wanted.
        button.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        return button.getMeasuredWidth();
    }

    private String findLargestStringInAdapter(Context ctx, ContextualDropDownAdapter adapter) {
        String titleLargest = "";
        int maxSize = 0;
        // Scans the adapter's original items, skipping null items and titles; ties keep the
        // earlier item, and an empty list gives an empty string.
        for (DropDownItem item : adapter.getOriginalItems()) {
            if (item != null &&
                    item.title != null &&
                    measureButtonWidth(ctx, item.title) > maxSize) {
                titleLargest = item.title;
                maxSize = measureButtonWidth(ctx, titleLargest);
            }
        }
        return titleLargest;
    }

    private static int measureButtonWidth(Context context, String folderName) {
        // A new, unattached button is built for each call so that the title is measured with the
        // default layout and text style, not the live button's current width.
        ContextualToolbarButton temporaryMeasurementButton = new ContextualToolbarButton(context);
        temporaryMeasurementButton.setLayoutParams(
            ContextualToolbarButton.getDefaultLayoutParams());
        temporaryMeasurementButton.setText(folderName);
        temporaryMeasurementButton.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        return temporaryMeasurementButton.getMeasuredWidth();
    }

    private static RectF recalculateViewBox(View view, int newWidth) {
        RectF viewBox = Utils.getRectFromView(view);
        // Only the right edge moves; the other edges stay as returned by Utils.getRectFromView.
        viewBox.right = viewBox.right + newWidth;
        return viewBox;
    }
}
