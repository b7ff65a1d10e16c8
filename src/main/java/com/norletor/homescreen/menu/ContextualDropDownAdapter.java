/*
 * Adapts a list of drop-down items into rows for a list view, keeping two lists: the full original
 * list fixed at construction, and the displayed list that getCount, getItem and getView read.
 * Selecting an item, by id or by title, hides it from the displayed list while excludeSelectedItem
 * is on. Ids queued with addToRemoveList are hidden by removeSelectedFromDisplayedItems, and both
 * of these rebuild the displayed list from the originals each time. Each row view carries its
 * item's id as its view id, so the drag-and-drop handler can map a row back to its item and report
 * drops to an OnDropItemListener.
 */
package com.norletor.homescreen.menu;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.norletor.homescreen.R;
import com.norletor.homescreen.utils.CustomAnimations;
import com.norletor.homescreen.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ContextualDropDownAdapter extends BaseAdapter {

    /**
     * Ids queued by addToRemoveList and consumed by removeSelectedFromDisplayedItems. Any rebuild
     * of the displayed list clears them, so queue and remove without a selection change in
     * between.
     */
    private final List<Long> mItemsToBeRemoved = new ArrayList<>();

    /**
     * Full item list copied at construction; this class never changes it afterwards, and every
     * rebuild of mDisplayedItems starts from it.
     */
    private final List<DropDownItem> mOriginalItems;
    /**
     * The rows the adapter exposes; positions passed to getItem, getItemId and getView index into
     * this list.
     */
    private final List<DropDownItem> mDisplayedItems;
    private DropDownItem mSelectedItem;
    /**
     * Title of a single row to dim, matched ignoring case in getView; null dims none.
     */
    private String mTextOfItemToDisable = null;
    /**
     * On by default, so the item selected in the constructor is left out of the displayed list
     * from the start.
     */
    private boolean excludeSelectedItem = true;

    private OnDropItemListener mDropItemListener;

    /**
     * When set, getView dims every row regardless of mTextOfItemToDisable.
     */
    private boolean mDisableAllItems = false;


    /**
     * Interface for handling drag-and-drop events
     */
    public interface OnDropItemListener {
        /**
         * Called on a drop onto a row whose displayed item has useDragAndDrop set, with that item
         * as the target.
         */
        void onItemDropped(ContextualDropDownAdapter adapter, DropDownItem droppedOnTo);
    }

    public ContextualDropDownAdapter(List<DropDownItem> items) {
        this(items, null);
    }

    /**
     * The items are copied into new ArrayLists, so later adds to or removes from the caller's list
     * do not affect this adapter.
     */
    public ContextualDropDownAdapter(List<DropDownItem> items, String selectedItemTitle) {
        mOriginalItems = new ArrayList<>();
        mDisplayedItems = new ArrayList<>();
        mOriginalItems.addAll(items);
        mDisplayedItems.addAll(items);

        // A non-empty title selects the first original item with exactly that title; if none
        // matches, mSelectedItem stays null.
        if (!TextUtils.isEmpty(selectedItemTitle)) {
            setSelectedItem(selectedItemTitle);
        } else if (mDisplayedItems.size() > 0) {
            //if the selected item is not specified grab the first one from the list
            setSelectedItem(mDisplayedItems.get(0).id);
        }
    }

    /**
     * Turning exclusion on re-runs selection so the selected item is dropped from the displayed
     * list. Turning it off, or having no selection, shows every original item again and discards
     * queued removals.
     */
    void excludeSelectedItem(boolean exclude) {
        excludeSelectedItem = exclude;
        if (exclude && mSelectedItem != null) {
            setSelectedItem(mSelectedItem.id);
        } else {
            restoreOriginalsToDisplayed();
        }
    }

    void setSelectedItem(long id) {
        setSelectedItem(id, (Long i, DropDownItem e) -> i == e.id);
    }

    private void setSelectedItem(String title) {
        setSelectedItem(title, (String t, DropDownItem e) -> Objects.equals(t, e.title));
    }

    public List<DropDownItem> getOriginalItems() {
        return mOriginalItems;
    }

    public List<DropDownItem> getDisplayedItems() {
        return mDisplayedItems;
    }

    public DropDownItem getSelectedItem() {
        return mSelectedItem;
    }

    /**
     * Only queues the id; the displayed list changes when removeSelectedFromDisplayedItems runs.
     */
    public void addToRemoveList(long id){
        mItemsToBeRemoved.add(id);
    }

    // remove the items previously added to the remove list from the displayed items
    public void removeSelectedFromDisplayedItems() {
        // Removals are not cumulative: the displayed list is rebuilt from the originals, minus the
        // selected item if excluded, minus the items queued now. For example, queuing 3 and 5
        // leaves the originals without ids 3 and 5 and without the selection.
        if (!mItemsToBeRemoved.isEmpty()) {
            List<DropDownItem> itemsToRemove = new ArrayList<>();
            //collect the original items whose ids are in the remove list
            for (DropDownItem item : mOriginalItems) {
                for (long id : mItemsToBeRemoved) {
                    if (item.id == id) {
                        itemsToRemove.add(item);
                        // id is a primitive long, so it boxes to Long and removes by value, not by
                        // index; break then leaves the inner loop before the changed list is
                        // iterated again. Each queued id matches at most one original item, and
                        // ids with no match stay queued until the rebuild below clears them.
                        mItemsToBeRemoved.remove(id);
                        break;
                    }
                }
            }

            // Restore displayed items from mOriginalItems, without the selected item if excluded
            restoreDisplayedItems();
            // Remove the collected items from mDisplayedItems
            mDisplayedItems.removeAll(itemsToRemove);
            // Refresh
            notifyDataSetChanged();
        }
    }

    // Restore displayed items from mOriginalItems
    public void restoreDisplayedItems() {
        // This also clears the remove queue, which is why removeSelectedFromDisplayedItems
        // collects its items before calling here.
        restoreOriginalsToDisplayed();
        //check if we need to exclude the selected item again
        if (excludeSelectedItem) {
            mDisplayedItems.remove(mSelectedItem);
            notifyDataSetChanged();
        }
    }

    /**
     * Scans the displayed rows for the longest title, and the strict comparison keeps the earliest
     * of equal lengths. With titles Home, Favorites and Work, lengths 4, 9 and 4 give position 1
     * and return Favorites. If every title is null, position stays 0. Expects at least one
     * displayed item.
     */
    public String getLargestTitle() {
        int position = 0;
        int maxLength = 0;
        for (int index = 0, count = getCount(); index < count; index++) {
            final String title = getItem(index) == null ? null : getItem(index).title;
            if ((title != null) && (title.length() > maxLength)) {
                maxLength = title.length();
                position = index;
            }
        }

        return getItem(position).title;
    }


    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public int getCount() {
        return mDisplayedItems.size();
    }

    @Override
    public DropDownItem getItem(int position) {
        return mDisplayedItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final DropDownItem item = getItem(position);
        final boolean iconUrlIsAvailable = item.hasWebIcon();

        final Context context = parent.getContext();
        final Resources res = context.getResources();

        final View root = LayoutInflater.from(context).inflate(
                R.layout.contextual_dropdown_item_layout, parent, false);

        // getItemForView matches against this id, so drag events on this row resolve to this item.
        root.setId((int) item.id);

        final TextView tvText = (TextView) root.findViewById(R.id.dropdown_item_text);
        final ImageView ivIcon = (ImageView) root.findViewById(R.id.dropdown_item_icon);

        // Category rows show a divider; with showDivider on, the text also takes the category
        // colour.
        if (item instanceof DropDownCategoryItem) {
            final View divider = root.findViewById(R.id.divider);

            if (((DropDownCategoryItem) item).showDivider) {

                divider.setVisibility(View.VISIBLE);
                tvText.setTextColor(ContextCompat.getColor(context, R.color.category_text_color));
            } else {
                divider.setVisibility(View.INVISIBLE);
            }

            // we need to hide all divider content but reserve its size
            if (item.isEmptyItem()) {
                ivIcon.setVisibility(View.GONE); //hide
                tvText.setVisibility(View.GONE); //hide

                // set the divider height
                ViewGroup.LayoutParams params = root.getLayoutParams();
                // Measuring with UNSPECIFIED specs gives the divider's natural height, which
                // becomes the row height. The root was inflated with the parent but not attached,
                // which gives it layout params generated by the parent to edit here.
                final int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                divider.measure(unspecified, unspecified);
                params.height = divider.getMeasuredHeight();
                root.setLayoutParams(params);

            } else {
                ivIcon.setImageDrawable(ContextCompat.getDrawable(context, item.iconResId));

                // Non-empty category rows push both the icon and the text down by the same extra
                // top margin, added to whatever margin the layout already sets.
                int topMargin = (int) res.getDimension(R.dimen.dropdown_category_item_margin_top);

                ViewGroup.MarginLayoutParams imageLayoutParams =
                        (ViewGroup.MarginLayoutParams) ivIcon.getLayoutParams();
                imageLayoutParams.setMargins(
                        imageLayoutParams.leftMargin,
                        imageLayoutParams.topMargin + topMargin,
                        imageLayoutParams.rightMargin,
                        imageLayoutParams.bottomMargin);
                ivIcon.setLayoutParams(imageLayoutParams);

                ViewGroup.MarginLayoutParams textLayoutParams =
                        (ViewGroup.MarginLayoutParams) tvText.getLayoutParams();
                textLayoutParams.setMargins(
                        textLayoutParams.leftMargin,
                        textLayoutParams.topMargin + topMargin,
                        textLayoutParams.rightMargin,
                        textLayoutParams.bottomMargin);
                tvText.setLayoutParams(textLayoutParams);
            }

        } else if ((getItem(0) instanceof DropDownCategoryItem)
                || (item.hasResourceIcon() && !item.hasStubIcon()) || iconUrlIsAvailable) {
            // When the first displayed row is a category, every other row also gets the wider icon
            // start margin so their icons line up with the categories. Rows with a real resource
            // icon or a web icon get it too.
            ViewGroup.MarginLayoutParams imageLayoutParams = (ViewGroup.MarginLayoutParams) ivIcon.getLayoutParams();
            imageLayoutParams.setMarginStart((int) res
                    .getDimension(R.dimen.dropdown_item_icon_margin_start_ext));

            ivIcon.setLayoutParams(imageLayoutParams);
        }

        tvText.setText(item.title);

        //update layout parameters in case if it is a folder bar item and text is visible:
        if (item instanceof DropDownFolderBarItem && tvText.getVisibility() == View.VISIBLE) {
            ViewGroup.MarginLayoutParams textLayoutParams =
                    (ViewGroup.MarginLayoutParams) tvText.getLayoutParams();

            // Folder bar rows with visible text get the extended start margin and half of it as
            // end margin.
            int horizontalMargin = (int) res.getDimension(R.dimen.dropdown_item_text_margin_start_ext);
            textLayoutParams.setMarginStart(horizontalMargin);
            textLayoutParams.setMarginEnd(horizontalMargin/2);
            tvText.setLayoutParams(textLayoutParams);
        }

        //Check if we need to load an image from an URL
        if (iconUrlIsAvailable) {

            // Web icons load asynchronously into ivIcon as a rounded image with a border, and
            // iconResId is passed along with the URL.
            ImageUtils.setRoundedIconAsync(item.iconUrl, item.iconResId,
                    (int) res.getDimension(R.dimen.dropdown_item_icon_size),
                    (int) res.getDimension(R.dimen.dropdown_item_icon_border_size),
                    R.color.avatar_icon_border_color,
                    ivIcon);

        } else if (item.hasResourceIcon()) {
            ivIcon.setImageDrawable(ContextCompat.getDrawable(context, item.iconResId));
        } else {
            // Rows with neither a web icon nor a resource icon hide the icon view.
            ivIcon.setVisibility(View.GONE);
        }

        if (mDisableAllItems) {
            root.setAlpha(0.3f);
        } else {
            // Only the row whose title equals mTextOfItemToDisable, ignoring case, is drawn at 30%
            // opacity; a null text leaves every row opaque.
            root.setAlpha(mTextOfItemToDisable == null ||
                    !mTextOfItemToDisable.equalsIgnoreCase(item.title) ? 1.0f : 0.3f);
        }

        // setup Drag and Drop listener if supported by the caller
        if (mDropItemListener == null || item.isEmptyItem()) {
            // Empty rows, and all rows while no drop listener is set, get no drag listener and so
            // ignore drag events.
            root.setOnDragListener(null);
        } else {
            root.setOnDragListener(this::handleDnDEvent);
        }

        return root;
    }

    void setOnDropItemListener(ContextualDropDownAdapter.OnDropItemListener listener) {
        mDropItemListener = listener;
    }

    /**
     * Returns whether the row takes part. A drop is accepted only on a row whose item allows drag
     * and drop, and enter and exit highlight only such rows. Every other action, including the
     * drag start, returns true so the row keeps receiving the later events of the drag.
     */
    private boolean handleDnDEvent(View view, DragEvent dragEvent) {
        final int action = dragEvent.getAction();

        if (action == DragEvent.ACTION_DROP && mDropItemListener != null) {
            final DropDownItem target = getItemForView(view);
            final boolean dropTargetIsValid = target != null && target.useDragAndDrop;

            if (dropTargetIsValid)
                mDropItemListener.onItemDropped(this, target);

            return dropTargetIsValid;

        } else if (action == DragEvent.ACTION_DRAG_ENTERED) {
            final DropDownItem item = getItemForView(view);
            final boolean targetIsValid = item != null && item.useDragAndDrop;
            if (targetIsValid) {
                fadeInOnDragEnter(view);
            }
            return targetIsValid;

        } else if (action == DragEvent.ACTION_DRAG_EXITED) {
            final DropDownItem item = getItemForView(view);
            final boolean targetIsValid = item != null && item.useDragAndDrop;
            if (targetIsValid) {
                fadeOutOnDragExit(view);
            }
            return targetIsValid;
        }

        return true;
    }

    /**
     * Looks up the row's item among the displayed items by view id. A row whose item is no longer
     * displayed gives null and is treated as an invalid target.
     */
    private DropDownItem getItemForView(final View v) {

        final int id = v.getId();

        for (DropDownItem item : mDisplayedItems) {

            if ((item != null) && (item.id == id))
                return item;
        }

        return null;
    }

    /**
     * clearAnimation first stops any exit fade still running. The background is then made visible
     * and faded in, while the label animates between the pressed and normal colours.
     */
    private void fadeInOnDragEnter(final View v) {

        final TextView dropdownLabel = (TextView) v.findViewById(R.id.dropdown_item_text);
        final View background = v.findViewById(R.id.dropdown_item_background);
        final int duration = dropdownLabel.getResources()
                .getInteger(android.R.integer.config_shortAnimTime);
        final int pressedColor = ContextCompat.getColor(dropdownLabel.getContext(),
                R.color.menu_text_pressed);
        final int normalColor = ContextCompat.getColor(dropdownLabel.getContext(),
                R.color.off_white);

        background.clearAnimation();
        background.setVisibility(View.VISIBLE);
        CustomAnimations.animateViewByFadeInWithoutCallback(background, duration);
        CustomAnimations.animateTextViewWithColorsChange(dropdownLabel, pressedColor, normalColor,
                duration);
    }

    /**
     * Mirrors fadeInOnDragEnter, passing the colours in the opposite order and fading the
     * highlight background out.
     */
    private void fadeOutOnDragExit(final View v) {

        final TextView dropdownLabel = (TextView) v.findViewById(R.id.dropdown_item_text);
        final View background = v.findViewById(R.id.dropdown_item_background);
        final int duration = dropdownLabel.getResources()
                .getInteger(android.R.integer.config_shortAnimTime);
        final int pressedColor = ContextCompat.getColor(dropdownLabel.getContext(),
                R.color.menu_text_pressed);
        final int normalColor = ContextCompat.getColor(dropdownLabel.getContext(),
                R.color.off_white);

        background.clearAnimation();
        CustomAnimations.animateViewByFadeOut(background, duration);
        CustomAnimations.animateTextViewWithColorsChange(dropdownLabel, normalColor, pressedColor,
                duration);
    }

    /**
     * Takes the first original item the predicate matches; with no match, mSelectedItem keeps its
     * previous value. With exclusion on, the displayed list is rebuilt from the originals before
     * the selection is removed, so an item hidden by an earlier selection comes back. The rebuild
     * also drops queued removals.
     */
    private <T> void setSelectedItem(T item, Predicate<T, DropDownItem> func) {

        for (DropDownItem isItem : mOriginalItems) {
            if (func.filter(item, isItem)) {
                mSelectedItem = isItem;
                break;
            }
        }
        //check if we need to remove selected item
        if (excludeSelectedItem) {
            restoreOriginalsToDisplayed();
            mDisplayedItems.remove(mSelectedItem);
            notifyDataSetChanged();
        }
    }

    /**
     * Clears the remove queue too, so ids queued before any rebuild are discarded.
     */
    private void restoreOriginalsToDisplayed() {
        mItemsToBeRemoved.clear();
        mDisplayedItems.clear();
        mDisplayedItems.addAll(mOriginalItems);
        notifyDataSetChanged();
    }

    // Generic interface for search predicate
    // for finding exact item
    private interface Predicate<T, V> {
        /**
         * The first argument is the search key, the second the candidate item.
         */
        boolean filter(T i, V e);
    }

    /**
     * Takes effect only for rows built by later getView calls; nothing here refreshes the list.
     */
    void setTextOfItemToDisable(String text){
        mTextOfItemToDisable = text;
    }

    /**
     * Like setTextOfItemToDisable, this changes only rows built afterwards.
     */
    void setAllItemsToDisable(boolean disable){
        mDisableAllItems = disable;
    }

}
