/*
 * Defines the two halves of a tile's view-presenter split. View holds the rendering operations,
 * such as thumbnails, favicons, labels, icons, borders, badges and progress. Presenter holds the
 * tile's state and actions, such as mode, label, ids, favourite and selection state, and opening
 * content. Other tile classes reach the presenter through a TileView and act on it: the click
 * callback reads its mode and type, and the drag listener reads its ids.
 */
package com.norletor.homescreen.tile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.norletor.commonframework.app.State;
import com.norletor.homescreen.section.SectionLayoutView;

import java.util.UUID;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface TileContract {
  /**
   * setClickCallback takes the concrete TileClickCallback class, not the ITileClickCallback
   * interface that class implements.
   */
  interface View {
    /**
     * Picks which button showAddWebAppIcon displays.
     */
    enum ShowButtonType {
      PLUS,
      CHECK,
      DOWNLOAD
    }

    /**
     * These are the values showBadge accepts, and NONE is one of them.
     */
    enum BadgeType {
      NONE,
      WARNING,
      UPLOAD_PENDING,
      UPLOAD_IN_PROGRESS
    }

    void clearPreview();

    Bitmap getNBPreviewImage();

    int getPreviewHeight();

    int getPreviewWidth();

    boolean fileHidingExtension();

    UUID getUuid();

    RectF getViewToHighlight();

    String getLabelText();

    void setFullSizeFavicon(int tileType);

    void regenerateUuid();

    void setText(String text);

    void setThumbnailForEmptyTile();

    void setLabel(String label, boolean overrideFolderLabel);

    boolean isEditingLabel();

    void setIsEditingLabel(boolean isEditing);

    Context getContext();

    void hideLabel();

    void setClickCallback(TileClickCallback clickCallback);

    /**
     * Gets both the new and the previous mode, so an implementation can act on the change itself
     * and not only on the mode it ends in.
     */
    void setMode(TilePresenter.TileMode mode, TilePresenter.TileMode previousMode);

    void showPreview(String path, boolean forceRefresh);

    void setThumbnailForWebIconUrl(String iconUrl);

    void setThumbnailForAppIcon(int backgroundColor, int foregroundColor);

    void setThumbnailForAppIcon(Bitmap bitmap, int backgroundColor);

    void setThumbnailForLargeAppIcon(Bitmap bitmap);

    void setThumbnailForAddNewIcon(Bitmap bitmap, int backgroundColor);

    void setThumbnailForInputApp(final Bitmap appIcon, int backgroundColor);

    void showThumbnail(int thumbnailId);

    void showFolderThumbnail();

    void showFolderThumbnail(int folderPosition);

    void forceEditingLabel();

    void setCanTouchLabelToEdit(boolean canTouchLabelToEdit);

    void applyFilterInputs();

    /**
     * The setTileFavicon overloads accept a single letter, a bitmap or drawable with a background
     * colour, a resource id with a background colour, or a colour string with a tile type.
     */
    void setTileFavicon(char letter);

    void showFaviconShade(boolean state);

    void setTileFavicon(final Bitmap favicon, final int backgroundColor);

    void setTileFavicon(final Drawable favicon, final int backgroundColor);

    void setTileFavicon(int iconResId, int backgroundColor);

    void setTileFavicon(String colorHex, int tileType);

    void setThumbnailForWebPage(Bitmap iconBitmap, final int tintColor);

    void setThumbnailForWebPage(String url);

    void setThumbnailForWebIcon(final Bitmap iconBitmap);

    void setThumbnailForWebIcon(final Bitmap iconBitmap, final int tintColor);

    void disableButtonWithAbilityToClick(final boolean canBePressed);

    void showSelectedBorder();

    void hideSelectedBorder();

    void setTileEnabled(boolean enabled, boolean forceUpdate);

    void hideFavoriteIcon();

    void showCursorIndicator(boolean isVisible);

    void showFavoriteIcon(boolean forcePreserveAspect);

    void showEditIcon();

    void hideEditIcon();

    void showDeleteIcon();

    void setSelectedBorderOpacity(float alpha);

    void enableDragGesture(boolean state);

    void hideDeleteIcon();

    void addTileToRecent();

    void enableRippleEffect(boolean enable);

    void enableNormalShade(boolean transparent);

    void enableShadow(boolean enable);

    void setTransparentMode(boolean transparent);

    void showAddWebAppIcon(ShowButtonType showButtonType);

    void hideAddWebAppIcon();

    void setTileSize(SectionLayoutView.SectionViewType sectionViewType);

    void showAppTileWarning(boolean show);

    void showDarkForeground(boolean showDarkForeground);

    void showProgress(final boolean isShowProgress);

    void setProgressSpinnerVisibility(boolean show);

    void showAssociatedAppIconAndLabel(final String appName, final int iconResourceId, final
                                       int secondIconResourceId,
                                       String customIconUrl,
                                       String customLabel);

    void showBadge(BadgeType deviceNotificationType);

    void showWhiteBorder(boolean show);
  }

  /**
   * TileClickCallback reads this side's mode and tile type to decide whether a click opens
   * content, and it toggles favourite state here.
   */
  interface Presenter {
    void updateTitleAndUrl(String title, String newUrl, boolean isEdit);

    void setTileFavicon(final String iconUrl, final boolean clearOtherSettings);

    void onAsyncBitmapLoaded(Bitmap favicon);

    void refreshLabel(Boolean isInitMode);

    TileModel.ContentServicesState getContentServicesState();

    void setContentServicesState(Boolean enabled, TileModelHelper tileModelHelper);

    void showDarkForeground(boolean isDarkForeground);

    /**
     * TileMode values come from TilePresenter. NORMAL lets a click open content, and EDIT_INACTIVE
     * stops RadialRippleView from forwarding touches to its ripple.
     */
    void setMode(TilePresenter.TileMode mode);

    TilePresenter.TileMode getMode();

    void setLabel(String label);

    String getLabel();

    int getLabelIcon();

    void setIsEnabled(boolean enabled);

    /**
     * TileClickCallback calls this only for non-folder tiles in NORMAL mode.
     */
    void openContent();

    void stopEditingLabel();

    String getContentUri();

    boolean isContentServiceWebApp();

    boolean isAppStore();

    boolean isChromeboxApp();

    long getModifiedDate();

    String getAppUri();

    String getPath();

    void setPath(String fullFilePath);

    /**
     * @return true if this tile is an 'Add new' button, false otherwise.
     */
    boolean isAddNew();

    /**
     * TileDragListener identifies a tile by this id together with getTileColumnId, and treats two
     * tiles as different if either value differs.
     */
    long getTileId();

    void setState(State state);

    State getState();

    void showVerticalIndicator(boolean show);

    void refreshView();

    void refreshBadge();

    boolean isInput();

    TileModel.TileType getTileType();

    long getTileColumnId();

    boolean isWebApp();

    boolean isAppType();

    void setCanTouchLabelToEdit(boolean canTouchLabelToEdit);

    boolean isEditingLabel();

    void enableLabelEditing();

    boolean canAddToFavorites();

    void convertLocalToRemoteTile(String currentClasspathAppPackageName,
                                  TileModelHelper tileModelHelper);

    void disableButtonWithAbilityToClick(final boolean canBePressed);

    void setShortcutId(long shortcutId);

    /**
     * TileClickCallback toggles favourite state by passing the negation of this value to
     * setIsFavorited.
     */
    boolean isFavorited();

    void setIsFavorited(boolean isFavorited);

    boolean canAddToRecents();

    boolean isSelected();

    void setIsSelected(boolean isSelected);

    RectF getRect();

    void setItemPosition(int itemPositionInPort);

    boolean isEmpty();

    TileModel getTileModel();

    void cleanUp();

    boolean isPlayerApp();

    boolean isTileEditable();

    boolean isTileEnabled();

    /**
     * For a drop, TileDragListener takes the section id from the tile under the drag, not from the
     * dragged tile.
     */
    long getSectionId();

    long getShortcutId();
  }
}
