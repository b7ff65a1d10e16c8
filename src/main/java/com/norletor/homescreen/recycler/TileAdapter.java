/*
 * Lays out home-screen tiles for a RecyclerView by computing an absolute rectangle for every view
 * instead of using a grid. Callers pass sections through setSections or the tile mutators, and
 * each of those calls rebuildItems. rebuildItems flattens the sections into mItems (title string,
 * null underline slot, tiles), then generatePositionArray walks mItems with the running
 * mLastX/mLastY cursor and emits one LocationRecord per view into mLocationList. Item count, view
 * types and bound data all come from mLocationList, so it has to be regenerated after any change
 * to the sections or the layout flags. Optional tips, new-files and progress views are placed
 * before or after the sections, depending on the flags and the tips manager state.
 */
package com.norletor.homescreen.recycler;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norletor.homescreen.R;
import com.norletor.homescreen.files.newfiles.NewFilesView;
import com.norletor.homescreen.files.tips.TipsView;
import com.norletor.homescreen.files.tips.TipsViewManager;
import com.norletor.homescreen.section.SectionLayoutView;
import com.norletor.homescreen.tile.TileContract;
import com.norletor.homescreen.tile.TileModel;
import com.norletor.homescreen.tile.TileModelHelper;
import com.norletor.homescreen.tile.TilePresenter;
import com.norletor.homescreen.tile.TileView;
import com.norletor.homescreen.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * One adapter position maps to one LocationRecord; mItems only feeds the layout pass and is never
 * indexed by adapter position.
 */
public class TileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final static String TAG = "TileAdapter";

    // max rows of tiles in a section column
    private final static int MAX_ROW = 4;
    /**
     * Dimension fields hold pixel values from resources, truncated to int by the casts in the
     * constructor; every rectangle below is built from them.
     */
    private final int TILE_HEIGHT;
    private final int TILE_WIDTH_SMALL;  // small tiles width
    private final int TILE_WIDTH_LARGE;  // large tiles width
    private final int TILE_MARGIN; // section line right margin
    private final int UNDERLINE_HEIGHT;
    private final int UNDERLINE_MARGIN;
    private final int SPACE_MARGIN;
    private final int SECTION_MARGIN;
    /**
     * This TitleView is never displayed: addLabelPosition measures it to size title rects, and its
     * context is used to load header strings.
     */
    private final TitleView mTitleView;
    /**
     * Injected view placed as-is in the layout; its layout params give its size, and its context
     * is passed to the tips manager.
     */
    private final NewFilesView mNewFilesView;
    private final TileModelHelper mTileModelHelper;
    private final int TIPS_VIEW_TOP_MARGIN;
    // view variable for display
    private int mTotalTilesCount = 0;
    /**
     * Running layout cursor: mLastX is the left edge of the current column block and mLastY the
     * top of the next item in it; reset() zeroes both before each layout pass.
     */
    private int mLastX = 0;
    private int mLastY = 0;
    /**
     * Defaults to LARGE, which takes the single-size branch in generatePositionForSection and
     * makes every tile cell TILE_WIDTH_LARGE wide; MIX enables paired small tiles and merged large
     * cells.
     */
    private SectionLayoutView.SectionViewType mViewType = SectionLayoutView.SectionViewType.LARGE;

    // Flattened items: for each section its title, a null placeholder for the underline, then its tiles
    private ArrayList<Object> mItems;
    // mLocationList is used to pass each item in the mItems to recycler view
    private List<LocationRecord> mLocationList;
    /**
     * Source of truth for the layout; getSections returns this live list, so edits made through it
     * show only after the next rebuildItems.
     */
    private ArrayList<TilesSection> mSections;
    /**
     * Keyed by the section id assigned during layout, not by index in mSections; cleared in reset,
     * filled when a title is placed, then given that section's underline record.
     */
    private Map<Integer, SectionRec> sectionMap;
    /**
     * Flat list of all tiles in section order, rebuilt together with mItems; the lookup methods
     * search it, so they see the last rebuild, not later edits to the sections.
     */
    private List<TileModel> mTileModels;
    private TipsViewManager mTipsViewManager;
    // end view variable for display

    // network state, passed to the tile model helper when binding tiles
    private boolean isNetworkAvailable = true;

    // control whether or not to add a progress view, default is not add
    private boolean mRemoveProgressView = true;
    // control whether or not to display the progress bar. if you want to hide it, this is the control
    private boolean mHideProgressView = true;
    // control whether or not to add the new files view, default is add
    private boolean mRemoveNewFilesView = false;
    // control whether or not to display the tips view. if you want to hide it, this is the control
    private boolean mHideTipsView = false;
    // record the last underline for setting x,y for it when a new section title or title added
    private LocationRecord lastUnderlineRecord = null;

    /**
     * Used as both width and height of the progress bar's rect, and added to mLastX after it.
     */
    private static final int PROGRESS_BAR_SIZE = 50;

    private static final int EIGHT_DP_OFFSET = 8;

    /**
     * View types go to RecyclerView as ordinal() and are decoded by matching ID; this works only
     * because each ID equals its ordinal, so keep the two in step when adding constants.
     */
    enum ViewHolderItemType {
        TILE(0),
        SECTION_TITLE(1),
        UNDERLINE(2),
        EMPTY(3),
        NEW_FILES(4),
        PROGRESS(5),
        TIP_VIEW(6),
        TIP_SLS_VIEW(7);

        public final int ID;

        ViewHolderItemType(int value) {
            this.ID = value;
        }

        /**
         * Unknown values fall back to EMPTY, which onCreateViewHolder handles through its default
         * tile branch.
         */
        static ViewHolderItemType fromValue(int value) {
            for (ViewHolderItemType e : values()) {
                if (e.ID == value) {
                    return e;
                }
            }
            return EMPTY;
        }
    }


    /**
     * Resolves every dimension once from the new-files view's context; the fields are final, so
     * they keep these values for the adapter's lifetime.
     */
    public TileAdapter(final NewFilesView gripperView,
                       final TileModelHelper tileModelHelper,
                       final TipsViewManager tipsViewManager) {
        mItems = new ArrayList<>();
        mLocationList = new ArrayList<>();
        mSections = new ArrayList<>();
        sectionMap = new HashMap<>();
        mTileModels = new ArrayList<>();
        Context context = gripperView.getContext();
        Resources resources = context.getResources();
        TILE_HEIGHT = (int) resources.getDimension(R.dimen.tile_height);
        TILE_WIDTH_SMALL = (int) resources.getDimension(R.dimen.small_tile_width);
        TILE_WIDTH_LARGE = (int) resources.getDimension(R.dimen.large_tile_width);
        TILE_MARGIN = (int) resources.getDimension(R.dimen.section_line_right_margin);
        UNDERLINE_HEIGHT = (int) resources.getDimension(R.dimen.line_thickness);
        UNDERLINE_MARGIN = (int) resources.getDimension(R.dimen.section_margin_line_gridlayout);
        SPACE_MARGIN = (int) resources.getDimension(R.dimen.tile_between_space);
        SECTION_MARGIN = (int) resources.getDimension(R.dimen.favorites_left_margin);
        TIPS_VIEW_TOP_MARGIN = (int) resources.getDimension(R.dimen.tipsview_top_margin);

        // initialize the title view
        mTitleView = (TitleView) LayoutInflater.from(context).inflate(R.layout.title_view, null);

        mNewFilesView = gripperView;
        mTileModelHelper = tileModelHelper;
        mTipsViewManager = tipsViewManager;
    }

    /**
     * Returns null for an id the last layout pass did not create.
     */
    public SectionRec getSectionRecord(int sectionId) {
        return sectionMap.get(sectionId);
    }

    /**
     * Copies the list so later changes to the caller's list leave the sections alone; the
     * TilesSection objects themselves are shared.
     */
    public void setSections(List<TilesSection> sections) {
        mSections = new ArrayList<>(sections);
        rebuildItems();
    }

    public List<TilesSection> getSections() {
        return mSections;
    }

    /**
     * Shallow copy: the list can be changed freely, but the records are the adapter's own, and the
     * next layout pass creates new ones.
     */
    public List<LocationRecord> getLocationList() {
        return new ArrayList<>(mLocationList);
    }

    /**
     * Empties sections, flattened items and positions, so getItemCount becomes zero; only a tips
     * view placed at END is hidden.
     */
    public void clear() {
        mLocationList.clear();
        mItems.clear();
        mTileModels.clear();
        mSections.clear();

        if (mTipsViewManager.getState().place == TipsViewManager.ViewPlace.END) {
            mTipsViewManager.hideView();
        }

        notifyDataSetChanged();
    }

    public List<TileModel> getAllTileModels() {
        return new ArrayList<>(mTileModels);
    }

    /**
     * Updates only the first tile whose path equals the given one (null matches null through
     * Objects.equals). The parameter shadows the field, so the caller's helper is used. No rebuild
     * or notify follows.
     */
    public void convertLocalToRemoteTile(String absoluteLocalPath, String contentServicesId,
                                         TileModelHelper mTileModelHelper) {
        for (TileModel tile : mTileModels) {
            if (Objects.equals(tile.getPath(), absoluteLocalPath)) {
                mTileModelHelper.updateContentServicesId(tile, contentServicesId);
                return;
            }
        }
    }

    /**
     * removeAll matches by TileModel.equals and every section is searched, so a tile present in
     * several sections is removed from each.
     */
    public void removeTiles(List<TileModel> tilesToRemove) {
        for (TilesSection section : mSections) {
            section.getTiles().removeAll(tilesToRemove);
        }
        rebuildItems();
    }

    /**
     * Counts successful removals against mTotalTilesCount to tell when the last tile is gone. When
     * none remain and the tips view is shown, the sections are replaced by a single section under
     * the today header, holding MAX_ROW models from Utils.buildEmptyTileModels.
     */
    public void removeDeletingTiles(List<Long> deletingSearchResultTileIds) {
        for (TilesSection section : mSections) {
            for (Long id : deletingSearchResultTileIds) {
                if (section.removeTileWithId(id)) {
                    mTotalTilesCount--;
                }
            }
        }

        if (mTotalTilesCount == 0 && mTipsViewManager.getState().showTipsView) {

            ArrayList<TileModel> models = new ArrayList<>(Utils.buildEmptyTileModels(MAX_ROW));
            mSections.clear();
            mSections.add(new TilesSection(
                    mTitleView.getContext().getResources().getString(R.string.date_header_today),
                    models));
        }
        // rebuildItems recounts mTotalTilesCount from the sections, overwriting the decremented
        // value.
        rebuildItems();
    }

    public int getTotalTilesCount() {
        return mTotalTilesCount;
    }

    /**
     * Puts the progress tile first in the first section, or starts a new section under the today
     * header when there is none or the first entry is null; either way a full rebuild follows.
     */
    public void rebuildItemsWithProgressTile(TileModel progressTileModel) {
        if (mSections.size() > 0 && mSections.get(0) != null) {
            mSections.get(0).addTileToTheTop(progressTileModel);
        } else {
            List<TileModel> array = new ArrayList<>();
            array.add(progressTileModel);
            TilesSection section = new TilesSection(
                    mTitleView.getContext().getResources().getString(R.string.date_header_today),
                    array);
            mSections.add(section);
        }
        rebuildItems();
    }

    /**
     * Empty sections contribute nothing, not even a title, so they get no section id. Example:
     * sections A (2 tiles), B (0), C (1) give mItems = ["A", null, a1, a2, "C", null, c1] and a
     * total of 3. Positions are then regenerated and the whole data set is reported as changed.
     */
    public void rebuildItems() {
        mItems.clear();
        mTotalTilesCount = 0;
        mTileModels.clear();

        for (TilesSection section : mSections) {
            if (!section.getTiles().isEmpty()) {
                // title
                mItems.add(section.getTitle());
                // space for underline
                mItems.add(null);
                mTotalTilesCount += section.getTiles().size();
                // tile
                mItems.addAll(section.getTiles());
                mTileModels.addAll(section.getTiles());
            }
        }

        generatePositionArray();
        notifyDataSetChanged();
    }

    /**
     * Linear search over the last rebuild; returns null when no tile has the id.
     */
    public TileModel getTileModelFromId(long id) {
        for (TileModel tile : mTileModels) {
            if (tile.getTileId() == id) {
                return tile;
            }
        }
        return null;
    }

    /**
     * Returns the content URI of the first tile, in section order, whose URI ends with the id;
     * tiles without a URI are skipped, and null is returned when none match.
     */
    public String getRemoteTileContentUriByCsId(String id) {
        List<TileModel> result = mTileModels.stream()
                .filter((tileModel) -> tileModel.getContentUri() != null &&
                        tileModel.getContentUri().endsWith(id))
                .collect(Collectors.toList());
        if (result.size() > 0) {
            return result.stream().findFirst().get().getContentUri();
        }

        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal, equal to ID for every constant, is decoded with fromValue in
        // onCreateViewHolder and onBindViewHolder.
        return mLocationList.get(position).itemType.ordinal();
    }


    /**
     * The index is into mItems, not an adapter position. Out-of-range indices and non-tile items
     * count as LARGE; only app, web-app and add-new tiles are SMALL.
     */
    private SectionLayoutView.SectionViewType getTileSize(int index) {
        if (index < 0 || index >= mItems.size()) {
            return SectionLayoutView.SectionViewType.LARGE;
        }
        Object item = mItems.get(index);
        if (!(item instanceof TileModel)) {
            return SectionLayoutView.SectionViewType.LARGE;
        }
        TileModel.TileType tileType = ((TileModel) item).getTileType();
        if (tileType == TileModel.TileType.APP || tileType == TileModel.TileType.WEBAPP ||
                tileType == TileModel.TileType.ADDNEW) {
            return SectionLayoutView.SectionViewType.SMALL;
        }

        return SectionLayoutView.SectionViewType.LARGE;
    }

    /**
     * Tips and new-files holders wrap the single view instances the adapter holds, so a tips
     * holder wraps whichever TipsView the last addTipsView fetched. EMPTY and unknown types get a
     * TileView holder, which onBindViewHolder relies on when it casts EMPTY holders.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        ViewHolderItemType itemType = ViewHolderItemType.fromValue(viewType);
        switch (itemType) {
            case TIP_VIEW:
            case TIP_SLS_VIEW:
                return new RecyclerView.ViewHolder(mTipsView) {
                };
            case NEW_FILES:
                return new RecyclerView.ViewHolder(mNewFilesView) {
                };
            case SECTION_TITLE:
                TitleView titleView = (TitleView) LayoutInflater.from(context)
                        .inflate(R.layout.title_view, null);
                return new TitleViewHolder(titleView);
            case UNDERLINE:
                View view = LayoutInflater.from(context)
                        .inflate(R.layout.underline_view, null);
                return new RecyclerView.ViewHolder(view) {
                };
            case PROGRESS:
                // Progress spinner built in code with the small platform style and a custom
                // indeterminate drawable; its rect size comes from PROGRESS_BAR_SIZE, not from the
                // view.
                ProgressBar progressBar = new ProgressBar(context, null,
                        android.R.attr.progressBarStyleSmall);
                progressBar.setIndeterminateDrawable(ContextCompat.getDrawable(context,
                        R.drawable.wallpaper_circle_progressbar));
                return new RecyclerView.ViewHolder(progressBar) {
                };
            case TILE:
            default:
                TileView view1 = new TileView(context);
                return new TileItemHolder(view1);
        }
    }

    /**
     * Set by addTipsView on each layout pass, and null when the manager returns no view;
     * onCreateViewHolder reads it for tip holders.
     */
    private TipsView mTipsView;

    /**
     * Binds by record: titles get their string, tiles get network-updated models and EMPTY cells a
     * fresh default model. The tips and progress views only toggle visibility from the hide flags,
     * so those flags take effect on the next bind.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolderItemType itemType = ViewHolderItemType.fromValue(holder.getItemViewType());
        Object item;
        switch (itemType) {
            case TIP_VIEW:
            case TIP_SLS_VIEW:
                holder.itemView.setVisibility(mHideTipsView? View.INVISIBLE : View.VISIBLE);
                break;
            case EMPTY:
                // A blank model goes through the same reset-and-presenter path as a real tile,
                // replacing the presenter a recycled TileView had for its previous tile.
                TileModel emptyModel = new TileModel();
                ((TileItemHolder) holder).setTileModel(emptyModel);
                break;
            case SECTION_TITLE:
                TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
                item = mLocationList.get(position).item;
                titleViewHolder.setLabel((String) item);
                break;
            case PROGRESS:
                ProgressBar progressBar = (ProgressBar) holder.itemView;
                progressBar.setProgress(0);
                progressBar.setVisibility(mHideProgressView? View.INVISIBLE : View.VISIBLE);
                break;
            case TILE:
                item = mLocationList.get(position).item;
                TileItemHolder tileItemHolder = (TileItemHolder) holder;
                TileModel tileModel = (TileModel) item;
                // The content-services state is refreshed with the current network flag before the
                // presenter is built, so setNetworkAvailable affects tiles as they are bound.
                mTileModelHelper.updateContentServicesState(tileModel, isNetworkAvailable);
                tileItemHolder.setTileModel(tileModel);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mLocationList.size();
    }

    /**
     * Clears per-pass layout state only; mItems and mSections are kept because the layout pass
     * reads them.
     */
    private void reset() {
        mLocationList.clear();
        sectionMap.clear();
        mLastX = 0;
        mLastY = 0;
        lastUnderlineRecord = null;
    }

    /**
     * Order matters: tips at START, new-files view, sections left to right, progress bar, tips at
     * END, each advancing mLastX. With a start tips view, the tips view takes id 0, new files 1
     * and the first title 2; without it, new files takes 0 and the first title 1. The final loop
     * sets each record's index to its adapter position.
     */
    private void generatePositionArray() {
        reset();
        mLocationList.clear();
        int size = mItems.size();
        int sectionId = 0;

        if (mTipsViewManager.getState().showTipsView && mTipsViewManager.getState().place ==
                TipsViewManager.ViewPlace.START) {
            addTipsView(0);
            sectionId += 1;
        }

        if (!mRemoveNewFilesView) {
            addNewFiles(sectionId);
        }

        // x and y keep the cursor as it was at the current section's underline slot, which is the
        // left and top of that underline.
        int x = 0;
        int y = 0;
        for (int i = 0; i < size; i++) {
            Object item = mItems.get(i);

            if (item instanceof TileModel) {
                LayoutResult result = generatePositionForSection(sectionId, i,
                        mLastX, mLastY);
                // The section helper returns the index of the section's last tile, so the for
                // loop's increment moves on to the next title.
                i = result.index;
                mLastX = result.currentX;
                mLastY = result.currentY;
            } else if (item instanceof String) {
                sectionId++;
                // A title closes the previous section: its underline spans from the saved start to
                // the right edge of the last tile column, and the cursor moves to the top of a new
                // block. Example with TILE_WIDTH_LARGE 200 and SECTION_MARGIN 40: a last column
                // starting at x 500 ends the underline at 700, and the next title starts at x 740.
                if (lastUnderlineRecord != null) {
                    // last underline x,y will be equal to current x
                    lastUnderlineRecord.location = new Rect(x,
                            y,
                            mLastX + TILE_WIDTH_LARGE,
                            y + UNDERLINE_HEIGHT);
                    mLastY = 0;
                    mLastX = mLastX + TILE_WIDTH_LARGE + SECTION_MARGIN;
                    lastUnderlineRecord = null;
                }
                // Sets the text on the measuring view so addLabelPosition gets the width of this
                // title.
                mTitleView.setText((String) item);
                addLabelPosition(mTitleView, sectionId, item);
            } else if (item == null) {
                // current x, current y will be updated after the first tile generated
                // add item recode for underline and reserve the current x, current y

                x = mLastX;
                y = mLastY;
                // The underline rect stays empty for now because its right edge depends on tiles
                // not yet laid out; it is filled in when the next title comes or after the loop.
                // The gap below it is underline margin plus tile spacing plus the section line
                // margin.
                lastUnderlineRecord = new LocationRecord();
                lastUnderlineRecord.itemType = ViewHolderItemType.UNDERLINE;
                lastUnderlineRecord.sectionId = sectionId;
                lastUnderlineRecord.item = null;
                lastUnderlineRecord.location = new Rect();
                mLocationList.add(lastUnderlineRecord);
                // The title placed just before this slot created the section's entry, so the
                // underline joins it.
                SectionRec sectionRec = sectionMap.get(sectionId);
                if (sectionRec != null) {
                    sectionRec.underlineRecord = lastUnderlineRecord;
                    sectionMap.put(sectionId, sectionRec);
                }
                mLastY += UNDERLINE_MARGIN + SPACE_MARGIN + TILE_MARGIN;
            }

        }

        // The final section's underline has no following title, so it is closed here.
        if (lastUnderlineRecord != null) {
            // last underline x,y will be equal to current x
            lastUnderlineRecord.location = new Rect(x,
                    y,
                    mLastX + TILE_WIDTH_LARGE, y + UNDERLINE_HEIGHT);
            lastUnderlineRecord = null;
        }

        // Moves mLastX past the last section's last column, where a progress bar or an end tips
        // view starts.
        if (size > 0) {
            mLastX = mLastX + TILE_WIDTH_LARGE + SECTION_MARGIN;
        }

        // The progress bar gets its own section id, at the top of a new block.
        if (!mRemoveProgressView) {
            mLastY = 0;
            sectionId++;
            addProgressBarToViewPosition(sectionId);
        }

        if (mTipsViewManager.getState().showTipsView && mTipsViewManager.getState().place ==
                TipsViewManager.ViewPlace.END) {
            sectionId += 1;
            addTipsView(sectionId);
        }

        // Adapter positions equal list order, so each record learns its position only after all
        // insertions.
        for (int i = 0; i < mLocationList.size(); i++) {
            LocationRecord record = mLocationList.get(i);
            record.index = i;
        }

    }

    /**
     * index is the mItems position of the section's last tile; currentX and currentY are the left
     * edge of its last column and the top of its last filled row.
     */
    private static class LayoutResult {
        int index;
        int currentX;
        int currentY;

        LayoutResult(int i, int x, int y) {
            index = i;
            currentX = x;
            currentY = y;
        }
    }

    /**
     * Lays out one run of consecutive tiles starting at index, with x,y as the top-left of the
     * tile area. Outside MIX, tiles fill columns top to bottom, MAX_ROW per column. In MIX, each
     * column pair holds small tiles two to a row or one large merged cell per row, and EMPTY
     * records pad half rows and the rest of the last column.
     */
    private LayoutResult generatePositionForSection(int sectionId, int index, int x, int y) {
        boolean firstRow = true;
        int row = 0;
        int col = 0;
        LayoutResult result = new LayoutResult(index, x, y);
        while (true) {
            Object item = mItems.get(result.index);
            if (item instanceof TileModel) {
                if (mViewType == SectionLayoutView.SectionViewType.MIX) {
                    // next column if we reach the max row
                    if (row != 0 && row % MAX_ROW == 0) {
                        col = col + 2;
                        row = 0;
                    }
                    // small tiles are placed two per row
                    if (getTileSize(result.index) == SectionLayoutView.SectionViewType.SMALL) {
                        // firstRow is true when the current row is empty, so a small tile goes to
                        // column col; the next small tile takes col+1, and only then does row
                        // advance.
                        if (firstRow) {
                            // put the tile in the first half of the row
                            storeTileLocation(sectionId, x, y, row, col, false, false, item);
                            firstRow = false;
                        } else {
                            // put the tile in the second half of the row
                            storeTileLocation(sectionId, x, y, row++, col + 1, false, false, item);
                            firstRow = true;
                        }
                    } else {
                        // we have a large size tile
                        if (!firstRow) {
                            // put a blank in the second half of the open row
                            storeTileLocation(sectionId, x, y, row++, col + 1, false,
                                    true, null);
                            // Closing the half row may have advanced row to MAX_ROW, which the
                            // check below catches before the large cell is placed.
                            firstRow = true;
                        }

                        // next column if we reach the max row
                        if (row == MAX_ROW) {
                            col = col + 2;
                            row = 0;
                        }

                        storeTileLocation(sectionId, x, y, row++, col, true, false, item);
                    }

                } else {
                    // single size tile
                    row = (result.index - index) % MAX_ROW;
                    // Offset within the section, not the mItems index, drives the grid: with
                    // MAX_ROW 4, offset 9 gives row 1, column 2.
                    col = (result.index - index) / MAX_ROW;
                    storeTileLocation(sectionId, x, y, row, col, false, false, item);
                }

                // check if current tile is the last item in the section or not
                boolean lastItemInSection = false;
                // A following title, a null slot or the end of the list ends the section.
                if (result.index + 1 < mItems.size()) {
                    lastItemInSection = !(mItems.get(result.index + 1) instanceof TileModel);
                } else {
                    // at the end of the list
                    lastItemInSection = true;
                }

                if (lastItemInSection) {
                    if (firstRow == false) {
                        // fill up an empty record to guarantee each row has 2 entries
                        // in order to store the highlight color
                        storeTileLocation(sectionId, x, y, row++, col + 1, false, true,
                                null);
                        firstRow = true;
                    }

                    // fill up the rest of the column in LayoutManager
                    if (mViewType == SectionLayoutView.SectionViewType.MIX) {
                        // store the highlight color
                        row--;
                    }
                    // In MIX, row was post-incremented past the last stored row, so it has been
                    // stepped back; outside MIX it already is the last tile's row. Rows after
                    // highLightRow up to MAX_ROW-1 get EMPTY records in the same column (merged in
                    // MIX), e.g. a last tile at row 1 fills rows 2 and 3.
                    int highLightRow = row;
                    for (row = highLightRow + 1; row < MAX_ROW; row++) {
                        storeTileLocation(sectionId, x, y, row, col,
                                (mViewType == SectionLayoutView.SectionViewType.MIX)
                                , true, null);
                    }

                    // update mlast x
                    x = x + col * ((mViewType == SectionLayoutView.SectionViewType.LARGE ?
                            TILE_WIDTH_LARGE : TILE_WIDTH_SMALL) +
                            SPACE_MARGIN);

                    // fix alignment issue
                    x -= getEightDpOffset(col);

                    // update mlast y
                    y = y + highLightRow * (TILE_HEIGHT + SPACE_MARGIN);
                    // currentX adds, per column, the mode's tile width plus spacing, minus
                    // getEightDpOffset. Example: LARGE, width 200, SPACE_MARGIN 10, col 2 gives x
                    // plus 420 minus 15, so 405. currentY is the top of the highlight row.
                    result.currentX = x;
                    result.currentY = y;
                    break;
                }
                ++result.index;
            } else {
                // A non-tile at the start index ends the run without moving the cursor.
                break;
            }
        }

        return result;
    }

    /**
     * The cell origin is x plus col steps of (width - 8 + SPACE_MARGIN) and y plus row steps of
     * (TILE_HEIGHT + SPACE_MARGIN). Example: width 200, SPACE_MARGIN 10, TILE_HEIGHT 150, col 1,
     * row 2 from origin 0,0 gives left 202 and top 320, with a 200 by 150 rect. Merged cells and
     * LARGE mode use the large width; EMPTY records carry a null item.
     */
    private void storeTileLocation(int section, int x, int y, int row, int col,
                                   boolean mergedCell, boolean isEmpty, Object item) {
        LocationRecord record = new LocationRecord();
        record.sectionId = section;
        record.itemType = isEmpty ? ViewHolderItemType.EMPTY : ViewHolderItemType.TILE;
        record.item = item;
        int width = mergedCell || mViewType == SectionLayoutView.SectionViewType.LARGE
                ? TILE_WIDTH_LARGE : TILE_WIDTH_SMALL;

        // fix alignment issue
        int newX = x + col * (width - 8 + SPACE_MARGIN);
        int newY = y + row * (TILE_HEIGHT + SPACE_MARGIN);
        record.location = new Rect(newX, newY, newX + width, newY + TILE_HEIGHT);
        mLocationList.add(record);
    }

    /**
     * Measures with UNSPECIFIED specs so the rect fits the unwrapped text. The title sits at the
     * cursor, pushes mLastY down by its height and starts a fresh SectionRec, replacing any entry
     * with that id.
     */
    private void addLabelPosition(final View titleView, int sectionId, Object item) {
        titleView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = titleView.getMeasuredWidth();
        int height = titleView.getMeasuredHeight();
        LocationRecord titleRecord = new LocationRecord();
        titleRecord.itemType = ViewHolderItemType.SECTION_TITLE;
        titleRecord.sectionId = sectionId;
        titleRecord.location =
                new Rect(mLastX, mLastY, mLastX + width, mLastY + height);
        titleRecord.item = item;
        mLocationList.add(titleRecord);
        mLastY += height;
        SectionRec sectionRec = new SectionRec();
        sectionRec.titleRecord = titleRecord;
        sectionMap.put(sectionId, sectionRec);
    }

    /**
     * Fetches the tips view from the manager on every pass and places nothing when there is none.
     * Its layout params are read as pixel sizes. The rect is inset by SECTION_MARGIN on the left
     * and starts TIPS_VIEW_TOP_MARGIN from the top whatever mLastY is; mLastX then advances by the
     * width plus two margins.
     */
    private void addTipsView(final int sectionId) {
        mTipsView = mTipsViewManager.getTipsView(mNewFilesView.getContext());
        if (mTipsView == null) {
            return;
        }
        int width = mTipsView.getLayoutParams().width;
        int height = mTipsView.getLayoutParams().height;
        LocationRecord record = new LocationRecord();
        // The SLS state selects the separate TIP_SLS_VIEW type; both types are created and bound
        // the same way.
        record.itemType = mTipsViewManager.getState().type == TipsViewManager.ViewType.SLS_TIPS_VIEW?
                ViewHolderItemType.TIP_SLS_VIEW : ViewHolderItemType.TIP_VIEW;
        record.item = mTipsView;
        record.sectionId = sectionId;
        record.location =
                new Rect(mLastX + SECTION_MARGIN, TIPS_VIEW_TOP_MARGIN, mLastX + width + SECTION_MARGIN * 2,
                        height + TIPS_VIEW_TOP_MARGIN);
        mLastX += (width + SECTION_MARGIN * 2);
        mLocationList.add(record);
    }

    /**
     * Spaced like the tips view (a left margin before it, two margins consumed in total), but its
     * top is the current mLastY and its rect's right edge adds only one margin.
     */
    private void addNewFiles(final int sectionId) {
        int width = mNewFilesView.getLayoutParams().width;
        int height = mNewFilesView.getLayoutParams().height;
        LocationRecord record = new LocationRecord();
        record.itemType = ViewHolderItemType.NEW_FILES;
        record.sectionId = sectionId;
        record.location =
                new Rect(mLastX + SECTION_MARGIN, mLastY, mLastX + width + SECTION_MARGIN, height + mLastY);
        mLastX += (width + SECTION_MARGIN * 2);
        mLocationList.add(record);
    }

    /**
     * Places a PROGRESS_BAR_SIZE square at mLastX, below the top of a new block by the underline
     * gap plus two tile heights; generatePositionArray sets mLastY to 0 first, so startY equals
     * that offset.
     */
    private void addProgressBarToViewPosition(final int sectionId) {
        int startY = mLastY + UNDERLINE_MARGIN + SPACE_MARGIN + TILE_MARGIN + TILE_HEIGHT * 2;
        LocationRecord record = new LocationRecord();

        record.itemType = ViewHolderItemType.PROGRESS;
        record.sectionId = sectionId;
        record.location =
                new Rect(mLastX, startY, mLastX + PROGRESS_BAR_SIZE, startY + PROGRESS_BAR_SIZE);
        mLocationList.add(record);
        mLastY += startY;
        mLastX += PROGRESS_BAR_SIZE;
    }

    /**
     * Returns -1 for positions outside the current layout.
     */
    public int getViewSectionId(int viewIndex) {
        if (viewIndex >= 0 && viewIndex < mLocationList.size()) {
            return mLocationList.get(viewIndex).sectionId;
        }
        return -1;
    }

    public void setNetworkAvailable(boolean isConnected) {
        isNetworkAvailable = isConnected;
    }

    /**
     * Read only by generatePositionArray, so it applies from the next rebuildItems.
     */
    public void setRemoveProgressView(boolean remove) {
        mRemoveProgressView = remove;
    }

    /**
     * Read in onBindViewHolder, so the visibility changes when the progress holder is next bound.
     */
    public void setHideProgressView(boolean hide) {
        mHideProgressView = hide;
    }

    /**
     * Read only by generatePositionArray, so it applies from the next rebuildItems.
     */
    public void setRemoveNewFilesView(boolean remove) {
        mRemoveNewFilesView = remove;
    }

    /**
     * Read in onBindViewHolder, so it applies when a tips holder is next bound.
     */
    public void setHideTipsView(boolean hide) {
        mHideTipsView = hide;
    }

    /**
     * Releases the tile's presenter and view state when RecyclerView recycles a tile holder; other
     * holders need nothing.
     */
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof TileItemHolder) {
            ((TileItemHolder) holder).cleanUp();
        }
    }

    /**
     * Wraps a TileView; every bind resets the view and builds a new NORMAL-mode presenter, so the
     * holder keeps nothing from the previous model.
     */
    public static class TileItemHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        private TileView mTileView;

        TileItemHolder(View itemView) {
            super(itemView);
            mTileView = (TileView) itemView;
        }

        public void setTileModel(TileModel tileModel) {
            mTileView.resetView();
            TilePresenter presenter =
                    new TilePresenter(tileModel, mTileView, TilePresenter.TileMode.NORMAL);
            mTileView.setPresenter(presenter);
        }

        public void cleanUp() {
            // Skips the presenter cleanup when the view has none, then cleans the view itself.
            TileContract.Presenter presenter = mTileView.getPresenter();
            if (presenter != null) {
                presenter.cleanUp();
            }
            mTileView.cleanUp();
        }

        @Override
        public void onClick(View v) {

        }
    }

    static class SectionRec {
        public LocationRecord titleRecord;
        public LocationRecord underlineRecord;
    }

    /**
     * Wraps an inflated TitleView and sets only its text on bind; its position comes from the
     * title record.
     */
    public static class TitleViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        private TitleView mTitleView;

        TitleViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            mTitleView = (TitleView) view;
        }

        public void setLabel(final String label) {
            mTitleView.setText(label);
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Column offset subtracted from a section's width: 0 for column 0, 8 for column 1, and col*8-1
     * from column 2 on, e.g. 23 for column 3.
     */
    private int getEightDpOffset(int curCol) {
        if (curCol == 1) {
            return EIGHT_DP_OFFSET;
        } else if (curCol > 1) {
            return ((curCol * EIGHT_DP_OFFSET) - 1);
        }

        return 0;
    }
}
