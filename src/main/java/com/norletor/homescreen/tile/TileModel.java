/*
 * Holds everything a view needs to draw and handle one home-screen tile. That covers its ids
 * (tile, section, column, shortcut), its content locations (app, content, path, thumbnail and
 * favicon URIs), its image and color resources, and flags that pick which icons and label-edit
 * options appear. The constructors set defaults for most flags, and the copy constructor chains
 * through the full one before copying many further fields. Setting a thumbnail bitmap or resource
 * id also clears the waiting flag. Equality and hashing use only label, app URI, content URI and
 * path. isLargeTile derives the tile size from the type and the force-large flag.
 */
package com.norletor.homescreen.tile;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.norletor.commonframework.app.State;

import java.util.Objects;

/********************************************************************************************
 * Generic representation of Tile {@link UiTileModel}
 * Used by both apps and files
 * ***************************************************************************************/
public class TileModel {
    /**
     * -1 matches the starting value of faviconRes, thumbnailResId and tileBgColorRes.
     */
    public static final int UNDEF_ID = -1;
    public static final int UNDEF_RES_ID = -1;
    /**
     * The constructors that take a label set shortcutId to this 0 value.
     */
    public static final int UNDEF_SHORTCUT_ID = 0;

    //  the default background color = alpha 80% of #ffffff = #ccffffff
    private int tileBgColor = 0xccffffff;
    /**
     * -1 means no color resource has been chosen; TileModelHelper.updateContentServicesId replaces
     * it with a real color resource.
     */
    private int tileBgColorRes = -1;

    private boolean canEditLabel;
    private boolean canTouchLabelToEdit;

    private long sectionId;
    private long tileId;
    /**
     * Stays -1 until setColumnId is called and is read back through getTileColumn; the copy
     * constructor does not carry it over, so a copy starts at -1 again.
     */
    private long columnId = -1;
    /**
     * Not copied by the copy constructor, so every copy starts as UNDEF.
     */
    private State state = State.UNDEF;

    private String label;
    private String appUri;
    private String contentUri;
    private String path;
    private String thumbnailBitmapUri;
    private String faviconUri;
    private int faviconRes = -1;
    private int thumbnailResId = -1;
    private Bitmap thumbnailBitmap;
    /**
     * The no-argument constructor leaves the type as EMPTY, which isLargeTile counts as large.
     */
    private TileType type = TileType.EMPTY;
    /**
     * TileModelHelper sets this from online status, the content URI and the upload state of the
     * file.
     */
    private ContentServicesState contentServicesState = ContentServicesState.NONE;
    private int faviconBgColor;

    private boolean needFavoriteIcon;
    private boolean isFavorited;
    private boolean isUsingDefaultPreview;
    private boolean needFavoriteIconInEditMode;
    private boolean needEditIconInEditMode;
    private boolean needDeleteIcon;
    private boolean isEnabled;

    // Used for animation to show that the view needs to wait for the thumnail to render
    private boolean isWaiting;
    /**
     * Read back through needToShowProgress rather than a getter named after the field.
     */
    private boolean showProgress = false;

    private long shortcutId;
    private long dateModified;
    private boolean isWebAppSearch;
    private boolean isStoreAppAdded;
    private boolean isUsingDefaultFileIcon;
    private boolean canDelete;
    private boolean canBeRecent;
    private boolean canBeFavorite;
    private boolean isTileSelected;
    private boolean titleWasEditedByUser;
    private String contentServiceId;
    private boolean forceUseLargeTile;
    private String csPreviewUrl = null;

    public enum ContentServicesState {
        NONE,
        DISABLED,
        UPLOAD_PENDING,
        UPLOAD_IN_PROGRESS
    }

    public enum TileType {
        EMPTY,
        FOLDER,
        APP, // Android Home apps, Google Play apps
        CHROMEBOX_APP, // ChromeBox apps
        // App type as Launch Chromebox Screen Mirroring
        CONNECT_CHROMEBOX_APP,
        SHORTCUT, INPUT, WEBAPP,
        ADDNEW,
        APP_ADD_NEW
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public void setThumbnailBitmapUri(String thumbnailBitmapUri) {
        this.thumbnailBitmapUri = thumbnailBitmapUri;
    }

    public String getThumbnailBitmapUri() {
        return thumbnailBitmapUri;
    }

    /**
     * Sets only the enabled and delete flags; everything else keeps its declared default, so
     * needDeleteIcon is false here while the other constructors set it true.
     */
    public TileModel() {
        isEnabled = true;
        canDelete = false;
    }

    /**
     * Sets needDeleteIcon to true and all edit and web flags to false; path, favicon data, colors,
     * canBeRecent and canBeFavorite keep their declared defaults.
     */
    public TileModel(long tileId, long sectionId, String label, String appUri,
                     String contentUri, Bitmap thumbnailBitamp, TileType type,
                     boolean needFavoriteIcon, boolean isFavorited) {
        this.tileId = tileId;
        this.sectionId = sectionId;
        this.label = label;
        this.appUri = appUri;
        this.contentUri = contentUri;
        this.thumbnailBitmap = thumbnailBitamp;
        this.type = type;
        this.needFavoriteIcon = needFavoriteIcon;
        this.isFavorited = isFavorited;
        isUsingDefaultPreview = false;
        this.needFavoriteIconInEditMode = false;
        this.needEditIconInEditMode = false;
        this.needDeleteIcon = true;
        this.isEnabled = true;
        this.isWaiting = false;
        this.shortcutId = UNDEF_SHORTCUT_ID;
        this.dateModified = 0;
        this.isWebAppSearch = false;
        this.isStoreAppAdded = false;
        this.isUsingDefaultFileIcon = false;
        this.canEditLabel = false;
        this.canTouchLabelToEdit = false;
        contentServiceId = null;
        csPreviewUrl = null;
    }

    /**
     * Sets both ids to 0 and the shortcut id to UNDEF_SHORTCUT_ID; flags not named here, including
     * the favorite flags, stay false.
     */
    public TileModel(String label, TileType type) {
        tileId = 0;
        sectionId = 0;
        this.label = label;
        this.type = type;
        needDeleteIcon = true;
        this.isEnabled = true;
        shortcutId = UNDEF_SHORTCUT_ID;
        dateModified = 0;
    }

    /**
     * Chains to the full constructor first, so every default it sets still applies, and only the
     * favicon resource is added.
     */
    public TileModel(long tileId, long sectionId, String label, String appUri,
                     String contentUri, Bitmap thumbnailBitamp, TileType type,
                     boolean needFavoriteIcon, boolean isFavorited, int faviconResId) {
        this(tileId, sectionId, label, appUri, contentUri, thumbnailBitamp, type,
                needFavoriteIcon, isFavorited);
        this.faviconRes = faviconResId;
    }

    /**
     * Copies the Bitmap reference, not the pixels, so both models share one Bitmap object.
     * columnId, state, faviconBgColor, showProgress, isWebAppSearch, isStoreAppAdded,
     * isTileSelected, titleWasEditedByUser, contentServiceId, forceUseLargeTile and isTileEditable
     * are not copied. A copied WEBAPP tile therefore answers isWebSearchApp with true even if its
     * source had a content service id, and a forced large APP tile becomes small again.
     */
    public TileModel(TileModel copyFrom) {
        this(copyFrom.getTileId(), copyFrom.getSectionId(), copyFrom.getLabel(),
                copyFrom.getAppUri(), copyFrom.getContentUri(), copyFrom.getThumbnailBitmap(),
                copyFrom.getTileType(), copyFrom.getNeedFavoriteIcon(), copyFrom.getIsFavorited(),
                copyFrom.faviconRes);
        // These run after the chained constructor, overwriting the defaults it set; isWaiting is
        // left false, so a copy never starts in the waiting state.
        isUsingDefaultPreview = copyFrom.getIsUsingDefaultPreview();
        needFavoriteIconInEditMode = copyFrom.getNeedFavoriteIconInEditMode();
        needEditIconInEditMode = copyFrom.getNeedEditIconInEditMode();
        needDeleteIcon = copyFrom.getNeedDeleteIcon();
        isEnabled = copyFrom.isTileEnabled();
        shortcutId = copyFrom.getShortcutId();
        dateModified = copyFrom.getModifiedDate();
        isUsingDefaultFileIcon = copyFrom.getIsUsingDefaultFileIcon();
        canEditLabel = copyFrom.getCanEditLabel();
        canTouchLabelToEdit = copyFrom.getCanTouchLabelToEdit();
        thumbnailBitmapUri = copyFrom.getThumbnailBitmapUri();
        thumbnailResId = copyFrom.getThumbnailResId();
        // Reads the source's private fields directly; this works because both objects are
        // TileModel instances.
        path = copyFrom.path;
        faviconUri = copyFrom.faviconUri;
        faviconRes = copyFrom.faviconRes;
        tileBgColor = copyFrom.tileBgColor;
        tileBgColorRes = copyFrom.tileBgColorRes;
        canDelete = copyFrom.canDelete;
        canBeRecent = copyFrom.canBeRecent;
        canBeFavorite = copyFrom.canBeFavorite;
        contentServicesState = copyFrom.contentServicesState;
        csPreviewUrl = copyFrom.csPreviewUrl;
    }

    public void setTileId(long tileId) {
        this.tileId = tileId;
    }

    public long getTileId() {
        return tileId;
    }

    public void setSectionId(long sectionId) {
        this.sectionId = sectionId;
    }

    public long getSectionId() {
        return sectionId;
    }

    public void setColumnId(long columnId) {
        this.columnId = columnId;
    }

    public long getTileColumn() {
        return columnId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setAppUri(String appUri) {
        this.appUri = appUri;
    }

    public String getAppUri() {
        return appUri;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public boolean needToShowProgress() {
        return showProgress;
    }

    /**
     * Declared among the methods, but its initializer runs in every constructor, so each tile
     * starts editable.
     */
    private boolean isTileEditable = true;

    public boolean isTileEditable() {
        return this.isTileEditable;
    }

    public void setTileEditable(boolean tileEditable) {
        this.isTileEditable = tileEditable;
    }

    public String getPath() {
        return path;
    }

    public void setContentUri(String contentUri) {
        this.contentUri = contentUri;
    }

    public String getContentUri() {
        return contentUri;
    }

    /**
     * Used to inform TileModel that the Thumbnail Detail View is no longer waiting for
     * it's Bitmap as it has been successfully set.
     *
     * @param detailViewBitmap the thumbnail bitmap
     */
    public void setThumbnailBitmap(Bitmap detailViewBitmap) {
        // Any call ends the waiting state, even one that passes null.
        thumbnailBitmap = detailViewBitmap;
        setIsWaiting(false);
    }

    public Bitmap getThumbnailBitmap() {
        return thumbnailBitmap;
    }

    public void setThumbnailResId(int resourceId) {
        thumbnailResId = resourceId;
        // Clears the waiting flag just like setThumbnailBitmap, so either image source ends the
        // wait.
        setIsWaiting(false);
    }

    public int getThumbnailResId() {
        return thumbnailResId;
    }

    public void setTileType(TileType type) {
        this.type = type;
    }

    public TileType getTileType() {
        return type;
    }

    public void setContentServicesState(ContentServicesState contentServicesState) {
        this.contentServicesState = contentServicesState;
    }

    public ContentServicesState getContentServicesState() {
        return contentServicesState;
    }

    public void setNeedFavoriteIcon(boolean needFavoriteIcon) {
        this.needFavoriteIcon = needFavoriteIcon;
    }

    public boolean getNeedFavoriteIcon() {
        return needFavoriteIcon;
    }

    public void setNeedFavoriteIconInEditMode(boolean needIconInEditMode) {
        needFavoriteIconInEditMode = needIconInEditMode;
    }

    public boolean getNeedFavoriteIconInEditMode() {
        return needFavoriteIconInEditMode;
    }

    public void setNeedEditIconInEditMode(boolean needEditIconInEditMode) {
        this.needEditIconInEditMode = needEditIconInEditMode;
    }

    public boolean getNeedEditIconInEditMode() {
        return needEditIconInEditMode;
    }

    public void setNeedDeleteIcon(boolean needDeleteIcon) {
        this.needDeleteIcon = needDeleteIcon;
    }

    public boolean getNeedDeleteIcon() {
        return needDeleteIcon;
    }

    public void setFavorited(boolean isFavorited) {
        this.isFavorited = isFavorited;
    }

    public boolean getIsFavorited() {
        return isFavorited;
    }

    public void setIsUsingDefaultPreview(boolean isUsingDefaultPreview) {
        this.isUsingDefaultPreview = isUsingDefaultPreview;
    }

    public boolean getIsUsingDefaultPreview() {
        return isUsingDefaultPreview;
    }

    public boolean isTileEnabled() {
        return isEnabled;
    }

    public void setTileEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public void setIsWaiting(boolean waiting) {
        isWaiting = waiting;
    }

    public boolean getIsWaiting() {
        return isWaiting;
    }

    public long getShortcutId() {
        return shortcutId;
    }

    public void setShortcutId(long shortcutId) {
        this.shortcutId = shortcutId;
    }

    public long getModifiedDate() {
        return dateModified;
    }

    public void setModifiedDate(long date) {
        this.dateModified = date;
    }

    public void setIsWebAppSearch(boolean isWebAppSearch) {
        this.isWebAppSearch = isWebAppSearch;
    }

    public boolean getIsWebAppSearch() {
        return isWebAppSearch;
    }

    public void setIsStoreAppAdded(boolean isStoreAppAdded) {
        this.isStoreAppAdded = isStoreAppAdded;
    }

    public boolean getIsStoreAppAdded() {
        return isStoreAppAdded;
    }

    public boolean getIsUsingDefaultFileIcon() {
        return isUsingDefaultFileIcon;
    }

    public void setIsUsingDefaultFileIcon(boolean isUsingDefaultFileIcon) {
        this.isUsingDefaultFileIcon = isUsingDefaultFileIcon;
    }

    public boolean getCanEditLabel() {
        return canEditLabel;
    }

    public void setCanEditLabel(boolean canEditLabel) {
        this.canEditLabel = canEditLabel;
    }

    public boolean getCanTouchLabelToEdit() {
        return canTouchLabelToEdit;
    }

    public void setCanTouchLabelToEdit(boolean canTouchLabelToEdit) {
        this.canTouchLabelToEdit = canTouchLabelToEdit;
    }


    public void setContentServiceId(final String contentServiceId) {
        this.contentServiceId = contentServiceId;
    }

    public String getContentServiceId() {
        return this.contentServiceId;
    }

    public boolean isTileSelected() {
        return isTileSelected;
    }

    public void setTileSelected(boolean tileSelected) {
        isTileSelected = tileSelected;
    }

    public boolean isWebSearchApp() {
        // Computed from type and content service id, not read from the isWebAppSearch field. A
        // WEBAPP tile with a null or "" id gives true; a WEBAPP tile with id "abc", or a tile of
        // any other type, gives false.
        return type == TileType.WEBAPP && TextUtils.isEmpty(this.contentServiceId);
    }

    public boolean getTitleWasEditedByUser() {
        return titleWasEditedByUser;
    }

    public void setTitleWasEditedByUser(boolean titleWasEditedByUser) {
        this.titleWasEditedByUser = titleWasEditedByUser;
    }

    public int getTileBgColor() {
        return this.tileBgColor;
    }

    public void setTileBgColor(int tileBgColor) {
        this.tileBgColor = tileBgColor;
    }

    public int getTileBgColorRes() {
        return this.tileBgColorRes;
    }

    public void setTileBgColorRes(int tileBgColorRes) {
        this.tileBgColorRes = tileBgColorRes;
    }

    public int getFaviconBgColor() {
        return this.faviconBgColor;
    }

    public void setFaviconBgColor(int faviconBgColor) {
        this.faviconBgColor = faviconBgColor;
    }

    public int getFaviconRes() {
        return this.faviconRes;
    }

    public void setFaviconRes(int faviconRes) {
        this.faviconRes = faviconRes;
    }

    public String getFaviconUri() {
        return this.faviconUri;
    }

    public void setFaviconUri(String faviconUri) {
        this.faviconUri = faviconUri;
    }

    public boolean isForceUseLargeTile() {
        return this.forceUseLargeTile;
    }

    public void setForceUseLargeTile(boolean forceUseLargeTile) {
        this.forceUseLargeTile = forceUseLargeTile;
    }

    public boolean canBeRecent() {
        return this.canBeRecent;
    }

    /**
     * Uses the same name as the getter above; the boolean parameter is what makes this overload a
     * setter. The same pattern applies to canBeFavorite and canDelete.
     */
    public void canBeRecent(boolean canBeRecent) {
        this.canBeRecent = canBeRecent;
    }

    public boolean canBeFavorite() {
        return this.canBeFavorite;
    }

    public void canBeFavorite(boolean canBeFavorite) {
        this.canBeFavorite = canBeFavorite;
    }

    public boolean canDelete() {
        return this.canDelete;
    }

    public void canDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    @Override
    public boolean equals(Object o) {
        // Only identical objects short-circuit to true; getClass is used instead of instanceof, so
        // a subclass instance never equals a plain TileModel.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TileModel tileModel = (TileModel) o;
        // Ids, section, type and flags are ignored. Two tiles with the same label, URIs and path
        // but different tileId or sectionId compare equal, and a HashSet keeps only one of them.
        boolean result = Objects.equals(label, tileModel.label)
                && Objects.equals(appUri, tileModel.appUri)
                && Objects.equals(contentUri, tileModel.contentUri)
                && Objects.equals(path, tileModel.path);
        return result;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the four fields that equals compares, so equal tiles always share a hash
        // code.
        return Objects.hash(label, appUri, contentUri, path);
    }

    @Override
    public String toString() {
        // Shows only id, label, app URI and state, so tiles that differ in other fields can print
        // the same text.
        return "TileModel{" +
                "tileId=" + tileId +
                ", label='" + label + '\'' +
                ", appUri='" + appUri + '\'' +
                ", state=" + state +
                '}';
    }

    public boolean isLargeTile() {
        // APP and CHROMEBOX_APP tiles are small unless forceUseLargeTile is set.
        // CONNECT_CHROMEBOX_APP, WEBAPP and ADDNEW are always small. EMPTY, FOLDER, SHORTCUT,
        // INPUT and APP_ADD_NEW are always large. For example, an APP tile returns false, but the
        // same tile after setForceUseLargeTile(true) returns true.
        return ((type != TileType.APP || forceUseLargeTile) &&
                (type != TileType.CHROMEBOX_APP || forceUseLargeTile) &&
                type != TileType.CONNECT_CHROMEBOX_APP &&
                type != TileType.WEBAPP &&
                type != TileType.ADDNEW);

    }

    public String getCsPreviewUrl() {
        return csPreviewUrl;
    }

    public void setCsPreviewUrl(String csPreviewUrl) {
        this.csPreviewUrl = csPreviewUrl;
    }
}
