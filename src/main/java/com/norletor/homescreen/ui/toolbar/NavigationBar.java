/*
 * Builds a navigation bar whose buttons sit in named placeholder slots of an inflated constraint
 * layout, and routes their clicks to listeners. A layout is inflated either in init, when the
 * useFebBetaLayout attribute is false, or later through inflateLayout. That call also fills the
 * slot map, so it must come before insertNavbarItem or useDefaultButtonsLayout. Each inserted item
 * is added to the constraint layout, moved into its slot and wired to one shared click listener.
 * That listener offers the click to the preview listener first and, if it is not consumed, to the
 * item listener before updating selection. Alpha helpers and a dim-then-restore animation change
 * how the bar and chosen items look.
 */
package com.norletor.homescreen.ui.toolbar;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Placeholder;

import com.norletor.homescreen.ui.R;

import java.util.Map;

/**
 * NavigationBar class is view with buttons.
 * It can use the older layout ("navbar.xml") or the beta version of the layout
 * ("navbar_for_beta_release.xml"), chosen by the attribute "useFebBetaLayout".
 */

public class NavigationBar extends FrameLayout {
    /**
     * Receives the resource id of a clicked item; the return value only matters for the preview
     * listener, where true stops the click from going further.
     */
    public interface OnItemClickListener {
        public abstract boolean onItemClick(int id);
    }

    /**
     * Used when a setter gets null: it returns false, so a preview never consumes a click and a
     * plain click does nothing.
     */
    private class NullOnItemClickListener implements OnItemClickListener {
        @Override
        public boolean onItemClick(int id) {
            return false;
        }
    }

    static final float ITEM_SHOW_ALPHA = 1f;    // Menu item fully visible
    static final float ITEM_HIDE_ALPHA = 0f;    // Menu item fully transparent
    /**
     * Alpha that the whole bar fades to in animateFadeInFadeOut, and that dimSideNavbarItems gives
     * the side items.
     */
    static final float NAV_BAR_DIM_ALPHA = 0.3f;
    static final float ITEM_DIM_ALPHA = 0.3f;
    /**
     * Durations and offsets are in milliseconds: the item fade takes 1000 ms, and the bar's
     * fade-in starts 2000 ms after the animation begins and lasts 300 ms.
     */
    static final int ITEM_FADING_DURATION = 1000;
    static final int NAV_BAR_FADING_START_OFFSET = 2000;
    static final int NAV_BAR_FADING_DURATION = 300;

    static final String TAG = "NavigationBar";

    /**
     * Starts true, so a bar built without attributes inflates no layout in init; when attributes
     * are present it takes the useFebBetaLayout value, which defaults to false.
     */
    private boolean useBetaDesign = true;

    /**
     * Built once in init and restarted by animateFadeInFadeOut.
     */
    private AnimationSet animationSet;

    /**
     * With no attributes, init keeps useBetaDesign true and skips inflation, so inflateLayout must
     * be called before items are added.
     */
    public NavigationBar(Context context) {
        super(context);
        init(null);
    }

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public NavigationBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public NavigationBar(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(attrs);
    }

    /**
     * Named slots that map one-to-one, through positions, to placeholder views of the inflated
     * layout.
     */
    public enum ChildLocation {
        CENTER,
        LEFT,
        LEFT_1,
        LEFT_2,
        LEFT_3,
        RIGHT,
        RIGHT_1,
        RIGHT_2,
        RIGHT_3
    }

    /**
     * Bundles the arguments of insertNavbarItem; itemId, drawableId and textId are resource ids.
     */
    public static class ItemDescription {
        public ChildLocation pos;
        public int itemId;
        public int drawableId;
        public int textId;
        public ItemDescription(ChildLocation pos, int itemId, int drawableId, int textId) {
            this.pos = pos;
            this.itemId = itemId;
            this.drawableId = drawableId;
            this.textId = textId;
        }
    }
    /**
     * Slot-to-placeholder lookup, empty until inflateLayout fills it; a slot whose template view
     * is absent from the inflated layout maps to null.
     */
    private Map<ChildLocation, androidx.constraintlayout.widget.Placeholder> positions = new ArrayMap<>();

    private void init(AttributeSet attrs) {
        Log.i(TAG, "Initialize NavigationBar");
        if (attrs != null) {
            // Reads only the useFebBetaLayout flag; the recycle in finally returns the TypedArray
            // even if reading fails.
            TypedArray styledAttributes = getContext().getTheme().obtainStyledAttributes(
                    attrs, R.styleable.NavigationBar, 0, 0);
            try {
                useBetaDesign = styledAttributes.getBoolean(R.styleable.NavigationBar_useFebBetaLayout, false);
                Log.i(TAG, "NavigationBar:useFebBetaLayout = " + useBetaDesign);
            } finally {
                styledAttributes.recycle();
            }
        }

        // A false flag inflates R.layout.navbar now through inflateLayout(true); with true, no
        // layout exists until a caller inflates one.
        if (!useBetaDesign) {
            inflateLayout(true);
        }

        internalOnClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "forward nabBarItem click from " + v.getId() + " item tag= " + v.getTag(R.id.key_item_id));
                // The tag is the item id that NavigationBarItem.create puts on its image button,
                // which is the view that receives the click; views without an Integer tag are
                // ignored.
                Object tag = v.getTag(R.id.key_item_id);
                if (tag != null && tag instanceof Integer) {
                    // The preview listener gets the first chance: returning true consumes the
                    // click, so the item listener is not called and selection is left unchanged.
                    if (!onItemClickPreviewListener.onItemClick((Integer)tag)) {
                        onItemClickListener.onItemClick((Integer)tag);
                        // after click, the item has to be selected
                        selectDeselectItems(v, (Integer) tag);
                    }
                }
            }
        };

        // Dims the bar from 1 to 0.3 over 300 ms, slowing towards the end.
        Animation fadeOut = new AlphaAnimation(ITEM_SHOW_ALPHA, NAV_BAR_DIM_ALPHA);
        fadeOut.setInterpolator(new DecelerateInterpolator());
        fadeOut.setDuration(NAV_BAR_FADING_DURATION);
        fadeOut.setFillAfter(true);

        // Brings the bar back from 0.3 to 1, starting 2000 ms after the set begins and speeding up
        // over 300 ms.
        Animation fadeIn = new AlphaAnimation(NAV_BAR_DIM_ALPHA, ITEM_SHOW_ALPHA);
        fadeIn.setInterpolator(new AccelerateInterpolator());
        fadeIn.setStartOffset(NAV_BAR_FADING_START_OFFSET);
        fadeIn.setDuration(NAV_BAR_FADING_DURATION);
        fadeOut.setFillAfter(true);

        // false keeps each child's own interpolator instead of one shared by the set.
        animationSet = new AnimationSet(false);
        animationSet.addAnimation(fadeOut);
        animationSet.addAnimation(fadeIn);
        animationSet.setFillEnabled(true);

        // Installs the no-op listeners so the click handler never meets a null listener.
        setOnItemClickPreviewListener(null);
        setOnItemClickListener(null);
    }

    /**
     * Deselects both selectable items, then selects this id if it is the files or apps item; any
     * other id, or one not found, leaves everything deselected.
     */
    public void selectItem(int itemId) {
        selectDeselectItems(findItemById(itemId), itemId);
    }

    private void selectDeselectItems(View item, int itemId) {
        deselectAllNavbarItems();
        // Only the files and apps items keep a selected state.
        if (item != null && (itemId == R.id.def_navbar_files || itemId == R.id.def_navbar_apps)) {
            // From selectItem the view is the NavigationBarItem; from a click it is the image
            // button, so the else branch marks that button directly.
            if (item instanceof NavigationBarItem) {
                ((NavigationBarItem)item).setItemSelected(true);
            } else {
                item.setSelected(true);
            }
        }
    }

    private void deselectItem(int itemId) {
        NavigationBarItem item = findItemById(itemId);
        if (item != null) {
            item.setItemSelected(false);
        }
    }

    /**
     * Fades an item to fully visible or fully transparent over 1000 ms, and does nothing if it is
     * already there. The fade always starts from the opposite end: an item at 0.3 that is asked to
     * show first jumps to 0, then rises to 1.
     */
    private void showItem(int itemId, boolean show) {
        NavigationBarItem item = findItemById(itemId);
        if (item != null) {
            float a = item.getAlpha();
            if (show && a == ITEM_SHOW_ALPHA) {
                return;
            }
            if (!show && a == ITEM_HIDE_ALPHA) {
                return;
            }
            final ObjectAnimator animator = ObjectAnimator.ofFloat(item, "alpha",
                    show? ITEM_HIDE_ALPHA : ITEM_SHOW_ALPHA,
                    show? ITEM_SHOW_ALPHA : ITEM_HIDE_ALPHA);
            animator.setDuration(ITEM_FADING_DURATION);
            animator.start();
        }

    }

    /**
     * Sets alpha at once, without animation; unknown ids are ignored.
     */
    private void setItemAlpha(int itemId, float alpha) {
        NavigationBarItem item = findItemById(itemId);
        if (item != null) {
            item.setAlpha(alpha);
        }
    }

    /**
     * Helper function for finding an item by id
     *
     * @param id
     * @return by id (R.id) found NavigationBarItem object,
     * or null if the object was not found
     */
    private NavigationBarItem findItemById(int id) {
        // Searches only inside the constraint layout, so a layout must be inflated; views of other
        // types, such as the image button, give null.
        View view = ((ConstraintLayout)findViewById(R.id.navbar_const_layout)).findViewById(id);
        if (view != null && view instanceof NavigationBarItem) {
            return (NavigationBarItem)view;
        } else {
            return null;
        }
    }

    /**
     * Helper function that puts the item with the given id into the placeholder of the given location
     * @param button_id
     * @param item_id
     */
    protected void insertButtonAtPos(ChildLocation button_id, int item_id) {
        // setContentId places the view with item_id at this placeholder's spot in the constraint
        // layout.
        final androidx.constraintlayout.widget.Placeholder place = positions.get(button_id);
        if (place != null) {
            place.setContentId(item_id);
        } else {
            // Without a placeholder the item stays in the layout but is not placed in a slot.
            Log.e(TAG, "insertButtonAtPos: no cell for " + button_id);
        }
    }

    public void useDefaultButtonsLayout() {
        ConstraintLayout layout = findViewById(R.id.navbar_const_layout);

        // Settings always goes to LEFT; the other three defaults are inserted only when the flag
        // is false.
        insertNavbarItem(ChildLocation.LEFT,
                R.id.def_navbar_settings,
                R.drawable.ic_def_navbar_settings,
                R.string.navbar_def_title_settings);

        if (!useBetaDesign) {
            insertNavbarItem(ChildLocation.CENTER,
                    R.id.def_navbar_apps,
                    R.drawable.ic_def_navbar_apps,
                    R.string.navbar_def_title_apps);
            insertNavbarItem(ChildLocation.LEFT_1,
                    R.id.def_navbar_files,
                    R.drawable.ic_def_navbar_files,
                    R.string.navbar_def_title_files);
            insertNavbarItem(ChildLocation.RIGHT_1,
                    R.id.def_navbar_devices,
                    R.drawable.ic_def_navbar_devices,
                    R.string.navbar_def_title_devices);
        }
    }

    public void insertNavbarItem(ChildLocation position, int id, int imageId, int textId){
        // The item gets id both as its view id and as its button's tag, which findItemById and the
        // click handler rely on.
        NavigationBarItem item = NavigationBarItem.create(getContext(), id, imageId, textId);
        ConstraintLayout lay = findViewById(R.id.navbar_const_layout);
        // Added before the placeholder is pointed at its id, because the placeholder looks that
        // view up inside the same constraint layout.
        lay.addView(item);
        insertButtonAtPos(position, id);
        // NavigationBarItem forwards this listener to its image button.
        item.setOnClickListener(internalOnClickListener);
    }

    public void insertNavbarItem(NavigationBar.ItemDescription itemDescription){
        insertNavbarItem(itemDescription.pos, itemDescription.itemId, itemDescription.drawableId, itemDescription.textId);
    }

    /**
     * Only files and apps can be selected, so clearing these two clears all selection.
     */
    public void deselectAllNavbarItems() {
        deselectItem(R.id.def_navbar_files);
        deselectItem(R.id.def_navbar_apps);
    }

    /**
     * Each item fades through showItem; ids not present in the layout are skipped.
     */
    public void showMiddleNavbarItems(boolean show) {
        showItem(R.id.def_navbar_files, show);
        showItem(R.id.def_navbar_apps, show);
        showItem(R.id.def_navbar_input, show);
        showItem(R.id.def_navbar_screenshare, show);
    }

    public void dimSideNavbarItems(boolean dim) {
        // Dim gives 0.3 and undim gives 1, applied without animation.
        float a = dim? NAV_BAR_DIM_ALPHA : ITEM_SHOW_ALPHA;
        setItemAlpha(R.id.def_navbar_settings, a);
        setItemAlpha(R.id.def_navbar_cleanup, a);
    }

    /**
     * Shared by every inserted item; created in init.
     */
    private View.OnClickListener internalOnClickListener;
    private NavigationBar.OnItemClickListener onItemClickPreviewListener;

    /**
     * null installs the no-op listener, which never consumes a click.
     */
    public void setOnItemClickPreviewListener(OnItemClickListener listener) {
        if (listener != null) {
            onItemClickPreviewListener = listener;
        } else {
            onItemClickPreviewListener = new NullOnItemClickListener();
        }
    }

    private NavigationBar.OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        if (listener != null) {
            onItemClickListener = listener;
        } else {
            onItemClickListener = new NullOnItemClickListener();
        }
    }

    public boolean isUseBetaDesign() {
        return useBetaDesign;
    }

    /**
     * Inflates the NavigationBar layout and registers the placeholder cells.
     *
     * @param useBetaDesign true inflates "navbar", false inflates "navbar_for_beta_release"
     */
    public void inflateLayout(boolean useBetaDesign) {
        if (useBetaDesign) {
            Log.i(TAG, "Use layout: navbar");
            inflate(getContext(), R.layout.navbar, this);
        } else {
            Log.i(TAG, "Use layout: navbar_for_beta_release");
            inflate(getContext(), R.layout.navbar_for_beta_release, this);
        }

        // Each slot maps to its template placeholder; findViewById gives null for a template the
        // chosen layout lacks, which insertButtonAtPos later reports.
        positions.put(ChildLocation.CENTER, findViewById(R.id.template_center));
        positions.put(ChildLocation.LEFT, findViewById(R.id.template_left));
        positions.put(ChildLocation.LEFT_1, findViewById(R.id.template_left_1));
        positions.put(ChildLocation.LEFT_2, findViewById(R.id.template_left_2));
        positions.put(ChildLocation.LEFT_3, findViewById(R.id.template_left_3));
        positions.put(ChildLocation.RIGHT, findViewById(R.id.template_right));
        positions.put(ChildLocation.RIGHT_1, findViewById(R.id.template_right_1));
        positions.put(ChildLocation.RIGHT_2, findViewById(R.id.template_right_2));
        positions.put(ChildLocation.RIGHT_3, findViewById(R.id.template_right_3));
    }

    public void animateFadeInFadeOut() {
        // Clearing first lets the set start again from the beginning even if it is still running.
        clearAnimation();
        startAnimation(animationSet);
    }
}
