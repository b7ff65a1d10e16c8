package com.norletor.homescreen.recycler;

import com.norletor.homescreen.section.SectionLayoutView;
import com.norletor.homescreen.tile.TileModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Data class defining (types of) items to be displayed in collection.
 */
public class RecyclerItem {
    /**
     * The int values are used as RecyclerView view types and as keys of map, so they must stay
     * unique.
     */
    public enum VHItemType {
        EMPTY(0),
        TILE(1),
        SECTION_TITLE(2),
        UNDERLINE(3),
        PAIRING_VIEW(4),
        CLOCK_VIEW(5), ELLIPSIS_VIEW(6);


        /**
         * Filled once when the enum loads; maps each value back to its constant.
         */
        private static Map map = new HashMap<>();
        static {
            for (VHItemType f : VHItemType.values()) {
                map.put(f.value, f);
            }
        }

        private int value;

        // constructor of the enum
        private VHItemType(int value) {
            this.value = value;
        }

        /**
         * Distinct from the built-in valueOf(String). Returns null for a value with no constant.
         */
        public static VHItemType valueOf(int vhItemType) {
            return (VHItemType) map.get(vhItemType);
        }

        public int getValue() {
            return value;
        }
    }

    // Instance data members.
    private VHItemType mItemType;
    private String mTitle;
    private TileModel mTileModel;

    private SectionLayoutView.SectionViewType mSectionViewType;

    /**
     * Stays 0 unless set; the underline and ellipsis items built by ItemsAdapter are left at 0.
     */
    private long mSectionId;

    /**
     * Public constructor given item type.
     * @param itemType type of item to create.
     */
    public RecyclerItem (VHItemType itemType) {
        // Title and tile model stay null.
        mItemType = itemType;
    }

    /**
     * Public constructor given item type and section title string.
     * @param itemType type of item to create.
     * @param title item title string.
     * @param viewType SectionViewType obj.
     */
    public RecyclerItem (VHItemType itemType, String title, SectionLayoutView.SectionViewType viewType) {
        mItemType = itemType;
        mTitle = title;
        mSectionViewType = viewType;
    }

    /**
     * Public constructor given item type and tile model model.
     * @param itemType type of item to create.
     * @param tileModel tile item model.
     */
    public RecyclerItem (VHItemType itemType, TileModel tileModel) {
        mItemType = itemType;
        mTileModel = tileModel;
    }

    public VHItemType getItemType(){
        return mItemType;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setSectionId(long id) {
        mSectionId = id;
    }

    public long getSectionId() { return mSectionId; }

    /**
     * Null for title, underline and ellipsis items.
     */
    public TileModel getTileModel(){
        return mTileModel;
    }

}
