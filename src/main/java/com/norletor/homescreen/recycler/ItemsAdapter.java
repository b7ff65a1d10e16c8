/*
 * Turns each section model into a run of flat RecyclerView items: a title, an underline, tiles and
 * filler tiles, plus an ellipsis button for the recent section when the model asks for one. For
 * each section id it keeps a SectionGeometry holding tile rectangles, width, start index and item
 * count. generateItemsForSection writes into the shared scratch fields mSectionItems,
 * mItemsLocation and mSectionWidth, so insertSection and replaceSection call it before copying
 * those fields into mItems and the geometry map. When a section is inserted, replaced or deleted,
 * the start positions of the sections after it are moved so they keep matching indices in mItems.
 * addItem, clearItems, insertSection and replaceSection hold the static sLock, and of these only
 * clearItems calls notifyDataSetChanged.
 */
package com.norletor.homescreen.recycler;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.norletor.homescreen.CurrentTimeVM;
import com.norletor.homescreen.R;
import com.norletor.homescreen.common.EllipsisButton;
import com.norletor.homescreen.provider.database.DatabaseInitializer;
import com.norletor.homescreen.section.SectionLayoutModel;
import com.norletor.homescreen.section.SectionLayoutView;
import com.norletor.homescreen.tile.TileModel;
import com.norletor.homescreen.tile.TileModelHelper;
import com.norletor.homescreen.tile.TileView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Provides adapters for SectionLayoutView in RecyclerView object.
 */
public class ItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater mItemAdapterInflater;
    /**
     * Flat list of every section's items in display order; positions in it are the adapter
     * positions that geometry start indices refer to.
     */
    private LinkedList<RecyclerItem> mItems;
    /**
     * Scratch output of the last generateItemsForSection call; reset empties it before each
     * section is built.
     */
    private ArrayList<RecyclerItem> mSectionItems;
    /**
     * One rectangle per title, underline and tile item of the section being built, in the same
     * order as mSectionItems; the ellipsis item gets no rectangle.
     */
    private List<Rect> mItemsLocation;
    /**
     * Pixel width of the section most recently built, set at the end of generateItemsForSection.
     */
    private int mSectionWidth;

    private CurrentTimeVM mCurrentTimeVM;
    private TileModelHelper mTileModelHelper;

    /**
     * Resource dimensions in pixels, truncated to int by the cast.
     */
    private final int TILE_HEIGHT;
    private final int TILE_WIDTH_SMALL;
    private final int TILE_WIDTH_LARGE;
    private final int UNDERLINE_HEIGHT;
    private final int SPACE_MARGIN;

    /**
     * Keyed by section id; emptied by clearItems and by deleting a section.
     */
    private Map<Long, SectionGeometry> mAllSectionsGeometry;
    /**
     * Keyed by section id; clearItems keeps these entries, so isAdapterContainsSection can report
     * a section that has no items shown.
     */
    private Map<Long, SectionLayoutModel> mAllSectionModels;
    /**
     * Tiles per column; rows run from 0 to MAX_ROW - 1.
     */
    private static final int MAX_ROW = 4;
    /**
     * Added to every tile top in generateTileItem; reset sets it to zero before each section is
     * built.
     */
    private int mLastY;
    /**
     * Static, so the lock is shared by every adapter instance, not just this one.
     */
    private static final Object sLock = new Object();
    /**
     * Starts true and is read only when a tile is bound; changing it does not rebind views already
     * shown.
     */
    private boolean isNetAvailable = true;

    /** Public constructor
     *
     * @param ctx Application context
     */
    public ItemsAdapter(Context ctx, CurrentTimeVM currentTimeVM, TileModelHelper tileModelHelper) {
        mItems = new LinkedList<>();
        mSectionItems = new ArrayList<>();
        mItemsLocation = new ArrayList<>();
        mAllSectionsGeometry = new HashMap<>();
        mAllSectionModels = new HashMap<>();
        mItemAdapterInflater = LayoutInflater.from(ctx);
        mCurrentTimeVM = currentTimeVM;
        mTileModelHelper = tileModelHelper;

        Resources r = ctx.getResources();
        TILE_HEIGHT = (int) r.getDimension(R.dimen.tile_height);
        TILE_WIDTH_SMALL = (int) r.getDimension(R.dimen.small_tile_width);
        TILE_WIDTH_LARGE = (int) r.getDimension(R.dimen.large_tile_width);
        UNDERLINE_HEIGHT = (int) r.getDimension(R.dimen.line_thickness);
        SPACE_MARGIN = (int) r.getDimension((R.dimen.tile_between_space));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int pos) {
        // The enum's int value becomes the view type, and onCreateViewHolder maps it back through
        // VHItemType.valueOf(int).
        return mItems.get(pos).getItemType().getValue();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup vg, int viewType) {
        RecyclerView.ViewHolder holder = null;

        // TILE, EMPTY and every type without its own case, such as PAIRING_VIEW, get a
        // TileViewHolder.
        switch (RecyclerItem.VHItemType.valueOf(viewType)) {
            case TILE:
            case EMPTY:
            default:
                holder = new TileViewHolder(new TileView(vg.getContext()));
                break;
            case SECTION_TITLE:
                holder = new SectionTitleViewHolder(
                        mItemAdapterInflater.inflate(R.layout.title_view, null));
                break;
            case UNDERLINE:
                // ViewHolder is abstract, so an empty anonymous subclass wraps the underline view,
                // which needs no binding.
                holder = new RecyclerView.ViewHolder(
                        mItemAdapterInflater.inflate(R.layout.underline_view, null)) {};
                break;
            case CLOCK_VIEW:
                holder = ClockViewHolder.create(mItemAdapterInflater, vg);
                break;
            case ELLIPSIS_VIEW:
                holder = new EllipsisViewHolder(new EllipsisButton(vg.getContext()));
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        // UNDERLINE and ELLIPSIS_VIEW holders fall to default and get no per-position data.
        switch (RecyclerItem.VHItemType.valueOf(holder.getItemViewType())) {
            case TILE:
            case EMPTY:
                RecyclerItem item = mItems.get(pos);
                TileModel itemModel = item.getTileModel();
                TileViewHolder tileViewHolder = (TileViewHolder)holder;

                // The service state is refreshed from the current network flag before the model is
                // handed to the holder, so each bind shows the flag as it is at that moment.
                mTileModelHelper.updateContentServicesState(itemModel, isNetAvailable);
                tileViewHolder.setTileModel(itemModel);

                break;
            case SECTION_TITLE:
                RecyclerItem itemTitle = mItems.get(pos);
                String title = itemTitle.getTitle();
                SectionTitleViewHolder sectionTitleViewHolder = (SectionTitleViewHolder)holder;
                sectionTitleViewHolder.setTitle(title);

                break;
            case CLOCK_VIEW:
                ClockViewHolder clockViewHolder = (ClockViewHolder)holder;
                clockViewHolder.bindTo(mCurrentTimeVM);
                break;
            default:
                break;
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);

        // Only tile holders need their cleanup step when they leave the screen.
        if (holder instanceof TileViewHolder) {
           TileViewHolder vh = (TileViewHolder)holder;
           vh.cleanUp();
        }
    }

    public void setNetworkAvailable(boolean isNetAvailable) {
        this.isNetAvailable = isNetAvailable;
    }

    /**
     * Adds a recycler item to item array list.
     */
    public void addItem(RecyclerItem item) {
        // Appends without touching geometry or notifying, so the new item belongs to no section's
        // start index or count.
        synchronized(sLock) {
            mItems.add(item);
        }
    }

    /**
     * Clears all section in recyclerview.
     */
    public void clearItems() {
        // The item list and geometry are cleared. Section models stay, so a later insertSection
        // for a known id inserts it again at the given position.
        synchronized(sLock) {
            mItems.clear();
            mAllSectionsGeometry.clear();
        }

        notifyDataSetChanged();
    }

    /**
     * Inserts a section to recyclerview.
     * @param sectionLayout
     * @param pos
     */
    public void insertSection(SectionLayoutModel sectionLayout, int pos) {
        synchronized(sLock) {
            // A new id, or one whose geometry was dropped by clearItems, takes the else branch and
            // is placed at pos.
            long sectionId = sectionLayout.getSectionId();
            // A known id that is still shown ignores pos and is rebuilt where it already sits.
            if (mAllSectionModels.containsKey(sectionId)
                    && mAllSectionsGeometry.containsKey(sectionId)) {
                replaceSection(sectionLayout);
            } else {
                mItemsLocation.clear();
                generateItemsForSection(sectionLayout);
                // If pos is past the end, nothing is inserted and neither the model nor geometry
                // is stored.
                if (pos <= mItems.size()) {
                    // pos equal to the list size appends at the end; a negative pos makes
                    // LinkedList.addAll throw IndexOutOfBoundsException.
                    mItems.addAll(pos, mSectionItems);
                    mAllSectionModels.put(sectionId, sectionLayout);
                } else {
                    return;
                }

                // The rectangle list is copied because the next generateItemsForSection call
                // clears mItemsLocation.
                SectionGeometry geometry =
                        new SectionGeometry(new ArrayList<Rect>(mItemsLocation), mSectionWidth);
                geometry.setSectionStartPosition(pos);
                geometry.setNumberOfItmesWithinSection(mSectionItems.size());
                geometry.setSectionId(sectionId);

                // add inserted section geometry into mAllSectionsGeometry.
                if (mAllSectionsGeometry.size() > 0) {
                    // Existing sections starting at or after pos are shifted by the inserted
                    // count; sections before pos keep their start.
                    for (Map.Entry<Long, SectionGeometry> entry :
                            mAllSectionsGeometry.entrySet()) {
                        SectionGeometry g = entry.getValue();
                        // Example: an existing section starting at 0 with 10 items, plus 8 new
                        // items inserted at 0, moves its start to 8.
                        if (g.getSectionStartPosition() >= pos) {
                            g.setSectionStartPosition(
                                    g.getSectionStartPosition() + mSectionItems.size());
                        }
                    }
                    Map<Long, SectionGeometry> tempMap = new HashMap<>(mAllSectionsGeometry);
                    mAllSectionsGeometry.clear();
                    mAllSectionsGeometry.put(sectionId, geometry);
                    mAllSectionsGeometry.putAll(tempMap);
                } else {
                    mAllSectionsGeometry.put(sectionId, geometry);
                }
            }
        }
    }

    /**
     * Replaces a section to recyclerview.
     * @param section
     */
    public void replaceSection(SectionLayoutModel section) {
        synchronized(sLock) {
            long sectionId = section.getSectionId();
            // An empty tile list removes the section's items, geometry and model, and nothing is
            // built.
            if (section.getTileList().size() == 0) {
                deleteSectionFromAdapter(sectionId);
                return;
            }

            // Only a known id has its model swapped here; an unknown id is stored after it is
            // appended, in the else branch below.
            if (mAllSectionModels.containsKey(sectionId)) {
                mAllSectionModels.remove(sectionId);
                mAllSectionModels.put(sectionId, section);
            }

            mItemsLocation.clear();
            generateItemsForSection(section);
            if (mAllSectionModels.containsKey(sectionId)) {
                // Walks mItems: from this section's title onward, items are removed until the next
                // section title, and the rebuilt items go in at that title's index.
                Iterator<RecyclerItem> i = mItems.iterator();
                boolean inSection = false;
                int spos;

                while (i.hasNext()) {
                    RecyclerItem item = i.next();

                    if (item.getItemType() == RecyclerItem.VHItemType.SECTION_TITLE) {
                        if (item.getSectionId() == sectionId) {
                            i.remove();
                            inSection = true;
                        } else if (inSection) {
                            // indexOf gives the index after the removals, which is where the old
                            // section began. Example: sections A (indices 0 to 9) and B (10 to
                            // 17); replacing A removes 0 to 9, B's title is found at 0, and the
                            // new A items go in at 0.
                            spos = mItems.indexOf(item);

                            // Geometry is updated before the insertion, since
                            // updateSectionGeometry takes the count from mSectionItems and moves
                            // every later section's start.
                            updateSectionGeometry(sectionId, spos, false);
                            mItems.addAll(spos, mSectionItems);

                            inSection = false;
                            // The loop must stop here because addAll changed the list
                            // structurally, and advancing the iterator after that would throw
                            // ConcurrentModificationException.
                            break;
                        }
                    } else if (inSection) {
                        i.remove();
                    }
                }

                // in case of replacing the last section
                if (inSection) {
                    // If no title with this id is in mItems, inSection stays false and nothing is
                    // inserted or updated.
                    updateSectionGeometry(sectionId, mItems.size(), false);
                    mItems.addAll(mSectionItems);
                }
            } else {
                // An unknown id is appended after the last item; if it has no geometry yet,
                // updateSectionGeometry creates it with start mItems.size().
                updateSectionGeometry(sectionId, mItems.size(), false);
                mItems.addAll(mSectionItems);
                mAllSectionModels.put(sectionId, section);
            }
        }
    }

    /**
     * Without stored geometry for sectionId, only the model is removed.
     */
    private void deleteSectionFromAdapter(long sectionId) {
        // remove section from AllSectionModels list
        mAllSectionModels.remove(sectionId);

        // Called only from replaceSection, so it runs inside sLock.
        SectionGeometry geometry = mAllSectionsGeometry.get(sectionId);
        if (geometry == null) {
            return;
        }
        int spos = geometry.getSectionStartPosition();
        int numItems = geometry.getNumberOfItmesWithinSection();
        // Exclusive end index of the section's items.
        int itemIndex = spos + numItems;

        // remove section from adapter
        for (int i = spos; i < itemIndex; i++) {
            // Each removal shifts the following items left, so the same index is removed numItems
            // times. Example: spos 5 and 3 items removes the original indices 5, 6 and 7.
            mItems.remove(spos);
        }

        // readjust section geometry
        updateSectionGeometry(sectionId, spos, true);

        // remove section from mAllSectionGeometry
        mAllSectionsGeometry.remove(sectionId);
    }

    private void reset() {
        // Clears all scratch state so that one section's rectangles, items and width never leak
        // into the next.
        mLastY = 0;
        mItemsLocation.clear();
        mSectionItems.clear();
        mSectionWidth = 0;
    }

    /**
     * Creates geometry for an unknown id. Otherwise it refreshes the matching entry and renumbers
     * the entries after it in start-position order, each starting where the previous one
     * ends; entries before it keep their start. On delete, the next entry starts at the
     * deleted section's start.
     */
    private void updateSectionGeometry(
            long sectionId, int currentSectionStartPos, boolean deleteSection) {
        // The create branch uses the current scratch state and moves no other section.
        if (!mAllSectionsGeometry.containsKey(sectionId)) {
            SectionGeometry geometry =
                    new SectionGeometry(new ArrayList<>(mItemsLocation), mSectionWidth);
            geometry.setSectionStartPosition(currentSectionStartPos);
            geometry.setNumberOfItmesWithinSection(mSectionItems.size());
            geometry.setSectionId(sectionId);
            mAllSectionsGeometry.put(sectionId, geometry);
        } else {
            boolean match = false;
            int nextStartPosition = 0;
            List<Map.Entry<Long, SectionGeometry>> entries =
                    new ArrayList<>(mAllSectionsGeometry.entrySet());
            // HashMap iteration order does not follow list position, so the entries are sorted by
            // start index before renumbering.
            Collections.sort(entries, new Comparator<Map.Entry<Long, SectionGeometry>>() {
                @Override
                public int compare(Map.Entry<Long, SectionGeometry> a,
                                   Map.Entry<Long, SectionGeometry> b) {
                    return Integer.compare(a.getValue().getSectionStartPosition(),
                            b.getValue().getSectionStartPosition());
                }
            });
            // Example: A starts at 0 with 10 items and B at 10 with 8. Rebuilding A with 12 items
            // gives next 12, so B moves to 12. Deleting A gives next 0, so B moves to 0.
            for (Map.Entry<Long, SectionGeometry> entry : entries) {
                long id = entry.getKey();
                SectionGeometry geometry = entry.getValue();
                if (id == sectionId) {
                    if (!deleteSection) {
                        geometry.setSectionStartPosition(currentSectionStartPos);
                        geometry.setNumberOfItmesWithinSection(mSectionItems.size());
                        geometry.setSectionId(id);
                        geometry.setItemsGeometry( new ArrayList<>(mItemsLocation));
                        geometry.setSectionWidth(mSectionWidth);
                        nextStartPosition =
                                currentSectionStartPos + mSectionItems.size();
                    } else {
                        nextStartPosition = currentSectionStartPos;
                    }
                    match = true;
                } else {
                    if (match) {
                        geometry.setSectionStartPosition(nextStartPosition);
                        nextStartPosition += geometry.getNumberOfItmesWithinSection();
                    }
                }
            }
        }
    }

    private void generateItemsForSection(SectionLayoutModel section){
        SectionLayoutView.SectionViewType sectionType = section.getViewType();
        long sectionId = section.getSectionId();
        List<TileModel> tiles = section.getTileList();

        // Callers read mSectionItems, mItemsLocation and mSectionWidth right after this method
        // returns, so it must run before they copy them.
        reset();

        // add section title model to Section Layout
        String title = section.getSectionTitle();
        RecyclerItem titleItem =
                new RecyclerItem(RecyclerItem.VHItemType.SECTION_TITLE, title,
                        section.getViewType());
        titleItem.setSectionId(section.getSectionId());
        mSectionItems.add(titleItem);
        // The zero-size rectangle keeps the rectangle indices aligned with the items.
        mItemsLocation.add(new Rect(0, 0, 0, 0));

        // add underline model to Section Layout
        RecyclerItem underline =
                new RecyclerItem(RecyclerItem.VHItemType.UNDERLINE);
        mSectionItems.add(underline);
        // Zero width, UNDERLINE_HEIGHT high.
        mItemsLocation.add(new Rect(0, 0, 0, UNDERLINE_HEIGHT));

        // add tiles model to Section Layout
        int row = 0;
        int col = 0;
        int i = 0;
        boolean xSnap = true;
        boolean increCol = false;

        // Null tiles are skipped and do not advance i, so they leave no gap in the grid.
        for (TileModel item : tiles) {
            if (item == null) {
                continue;
            }

            // mix layout: two small tiles share a row, one next to the other
            //                    1 | 2 ||
            //                    3 | 4 ||
            if (sectionType == SectionLayoutView.SectionViewType.MIX) {
                // In MIX, col counts small-tile columns and moves two at a time; after four rows
                // the next tile starts a new column pair with xSnap reset.
                if (row != 0 && (row % MAX_ROW) == 0) {
                    xSnap = true;
                    row = 0;
                    col += 2;
                }

                // Small tiles alternate: the first of a pair goes to col and the second to col +
                // 1, after which row advances. xSnap is false while a row holds one waiting small
                // tile.
                if (item.isLargeTile() == false) {
                    if (xSnap) {
                        xSnap = false;
                        increCol = false;
                    } else {
                        xSnap = true;
                        increCol = true;
                    }

                    generateTileItem(
                            sectionId, item, sectionType, false, row, (increCol) ? col + 1:col);

                    if (increCol) {
                        row++;
                    }
                } else {
                    // A large tile after a lone small tile first fills the free half with an empty
                    // tile and moves down a row, which may bring row to MAX_ROW and start a new
                    // pair.
                    if (!xSnap) {
                        generateTileItem(
                                sectionId, createEmptyTile(item.getSectionId(), item.getTileId()),
                                sectionType, false, row, col + 1);
                        row++;
                        xSnap = true;
                    }

                    if (row == MAX_ROW) {
                        row = 0;
                        col += 2;
                    }
                    // Example trace: small, small, large gives the small tiles at row 0 in columns
                    // 0 and 1, the large tile at row 1 in column 0, and row ends at 2.
                    generateTileItem(sectionId, item, sectionType, true, row, col);

                    row++;
                }
            } else {
                // Fills column by column. Example: the sixth tile (i = 5) goes to row 1, column 1.
                row = i % MAX_ROW;
                col = i / MAX_ROW;
                generateTileItem(sectionId, item, sectionType, item.isLargeTile(), row, col);
            }

            i++;
        }

        // Filler ids count down from -1, so each filler in a section gets a different negative id.
        int emptyItemId = -1;

        // Only the MIX path clears xSnap, so only a MIX row with one lone small tile gets a filler
        // at col + 1 here.
        if (xSnap == false) {
            generateTileItem(
                    sectionId, createEmptyTile(sectionId, emptyItemId), sectionType,
                    false, row, col + 1);
            row++;
            emptyItemId = -2;
        }

        boolean isLargeRow = false;
        if (sectionType == SectionLayoutView.SectionViewType.MIX
            || sectionType == SectionLayoutView.SectionViewType.LARGE) {

            // in mix layout row already points at the next free row
            if (sectionType == SectionLayoutView.SectionViewType.MIX){
                row--;
            }
            isLargeRow = true;
        }
        // After this line, row is the first row to fill. In MIX the decrement and this increment
        // cancel out; for SMALL and LARGE the last placed row plus one is used, so an empty tile
        // list starts fillers at row 1. Example: the MIX trace above gives row 2, so large fillers
        // go in rows 2 and 3.
        row++;

        // Generate empty tiles
        while (row < MAX_ROW) {
            // Fillers complete the last column up to MAX_ROW; in MIX and LARGE they are large
            // tiles that span the whole column or pair.
            generateTileItem(
                    sectionId, createEmptyTile(sectionId, emptyItemId), sectionType,
                    isLargeRow, row++, col);
            emptyItemId--;
        }

        if (sectionType == SectionLayoutView.SectionViewType.MIX
                || sectionType == SectionLayoutView.SectionViewType.SMALL) {
            // Example: MIX whose last pair starts at col 2 is 4 small widths wide; SMALL with 5
            // tiles (col 1) is 3 small widths wide.
            mSectionWidth = TILE_WIDTH_SMALL * (col+2);
        } else {
            // Example: LARGE with 6 tiles ends at col 1, giving 2 large widths.
            mSectionWidth = TILE_WIDTH_LARGE * (col+1);
        }

        // The ellipsis item is added after the rectangles, so it has no rectangle but still counts
        // in the section's item total.
        if ((sectionId == DatabaseInitializer.RECENT_SECTION_ID)
                && section.needEllipsisButton()) {
            RecyclerItem item = new RecyclerItem(RecyclerItem.VHItemType.ELLIPSIS_VIEW);
            mSectionItems.add(item);
        }
    }

    /**
     * x is the row and y the column. Example: SMALL at row 2, column 1 gives left TILE_WIDTH_SMALL
     * and top 2 * (TILE_HEIGHT + SPACE_MARGIN).
     */
    private void generateTileItem(long id, TileModel item, SectionLayoutView.SectionViewType type,
                                  boolean isLargeTile, int x, int y){
        int TILE_WIDTH;
        if (type == SectionLayoutView.SectionViewType.MIX
                || type == SectionLayoutView.SectionViewType.SMALL) {
            TILE_WIDTH = TILE_WIDTH_SMALL;
        } else {
            TILE_WIDTH = TILE_WIDTH_LARGE;
        }

        // Overwrites the model's section id, so the tile model carries the section it is shown in.
        item.setSectionId(id);
        RecyclerItem recyclerItem =
                new RecyclerItem((item.getTileType() == TileModel.TileType.EMPTY ?
                        RecyclerItem.VHItemType.EMPTY : RecyclerItem.VHItemType.TILE), item);
        recyclerItem.setSectionId(id);
        mSectionItems.add(recyclerItem);

        int left = y * TILE_WIDTH;
        int top = mLastY + (x * (TILE_HEIGHT + SPACE_MARGIN));
        // The rectangle's width comes from isLargeTile, while the column spacing depends on the
        // section type.
        int right = (isLargeTile) ? TILE_WIDTH_LARGE : TILE_WIDTH_SMALL;
        int bottom = TILE_HEIGHT;
        mItemsLocation.add(new Rect(left, top, (left + right), (top + bottom)));
    }

    private TileModel createEmptyTile(long sectionId, long tileId) {
        // Gets the given ids and nothing else; generateTileItem decides the view type from its
        // tile type.
        TileModel emptyItem = new TileModel();
        emptyItem.setTileId(tileId);
        emptyItem.setSectionId(sectionId);
        return emptyItem;
    }

    /**
     * ItemAdapter (SectionGeometry) Map accessor method.
     */
    public Map<Long, SectionGeometry> getAllSectionsGeometry() {
        // Returns the adapter's own map, not a copy, so callers see later changes and any change
        // they make affects insertion and replacement.
        return mAllSectionsGeometry;
    }

    /**
     * Removes the favorite flag from all tiles with the given id.
     *
     * @param appId id of the tile to unfavorite.
     */
    public void unFavoriteDeletedTile(long appId) {
        // Only TILE items are checked; the models change in place and no notify call is made here,
        // so shown views change only on a later bind.
        for (RecyclerItem item : mItems) {
            if (item.getItemType() == RecyclerItem.VHItemType.TILE) {
                if (item.getTileModel().getTileId() == appId) {
                    item.getTileModel().setFavorited(false);
                }
            }
        }
    }

    /**
     * Updates the label of all tiles with the given id.
     *
     * @param tileId    tile id which was modified by user.
     * @param newLabel  the new label modified by user.
     */
    public void updateModifiedLabel(long tileId, String newLabel) {
        // Every TILE item with this id is changed, including copies shown in several sections;
        // nothing is notified.
        for (RecyclerItem item : mItems) {
            if (item.getItemType() == RecyclerItem.VHItemType.TILE) {
                TileModel tileModel = item.getTileModel();
                if (tileModel.getTileId() == tileId) {
                   tileModel.setLabel(newLabel);
                }
            }
        }
    }

    /**
     * Find is there any section token exists in adapter.
     *
     * @param sectionId
     */
    public boolean isAdapterContainsSection(long sectionId) {
        // Checks the models map, which survives clearItems, rather than the items that are shown.
        return mAllSectionModels.containsKey(sectionId);
    }


    /**
     * Go through the adapter items to update more than one browser shortcut tiles.
     * @return the ids of the updated tiles
     */
    public List<Long> updateBrowserShortcutFaviconWhenLoaded(final String url, final String faviconUri) {

        List<Long> tilesToBeUpdate = new ArrayList<>();

        for (RecyclerItem item : mItems) {
            if (item.getItemType() == RecyclerItem.VHItemType.TILE) {
                TileModel tileModel = item.getTileModel();
                // Boxed to Long so that contains compares by value.
                Long tileId = tileModel.getTileId();
                if (faviconUri != null && tileModel != null
                        && "org.chromium.chrome/recent".equals(tileModel.getAppUri())
                        && url.equalsIgnoreCase(tileModel.getContentUri())) {
                    tileModel.setFaviconUri(faviconUri);

                    // The same tile can appear in several sections, so each id is returned only
                    // once.
                    if (!tilesToBeUpdate.contains(tileId)) {
                        tilesToBeUpdate.add(tileId);
                    }
                }
            }
        }

        return tilesToBeUpdate;
    }
}
