/*
 * Presents one home-screen tile by reading and updating its TileModel and pushing the matching
 * appearance and behaviour to its TileContract.View. refreshView redraws the tile according to its
 * TileType and always ends by reapplying the current TileMode through setModeInternal, so the
 * mode's icon and enabled rules are applied on top of every redraw. openContent launches the
 * tile's target by type and, unless it returns early, sends a tile-opened analytics event.
 * Shortcut previews for remote files are fetched by RxJava chains held in downloadDisposable, and
 * previews for local notebooks come from a generator listener that posts back through the handler.
 * Every asynchronous result is checked against the view's UUID captured before the work started,
 * so a view rebound to another tile ignores stale results.
 */
package com.norletor.homescreen.tile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.norletor.commonframework.app.State;
import com.norletor.filemanager.IFileManager;
import com.norletor.filemanager.ThrowableExtensionKt;
import com.norletor.homescreen.HomeScreenApp;
import com.norletor.homescreen.MixPanelUtil;
import com.norletor.homescreen.R;
import com.norletor.homescreen.files.SharedFileManager;
import com.norletor.homescreen.provider.kapp.KappFilesHelper;
import com.norletor.homescreen.section.SectionLayoutView;
import com.norletor.homescreen.tile.TileModel.ContentServicesState;
import com.norletor.homescreen.tile.TileModel.TileType;
import com.norletor.homescreen.utils.FileUtils;
import com.norletor.homescreen.utils.ImageUtils;
import com.norletor.homescreen.utils.NBPImageGeneratorManager;
import com.norletor.homescreen.utils.PreviewManager;
import com.norletor.homescreen.utils.Utils;
import com.norletor.homescreen.utils.apps.ChromeboxApps;
import com.norletor.homescreen.utils.apps.NativeApps;
import com.norletor.smartid.client.SmartIdDynamicClient;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.UUID;

import timber.log.Timber;

public class TilePresenter implements TileContract.Presenter {
    /**
     * Both extensions include the leading dot, so isKnowFileTypes matches them only when
     * FileUtils.getFileExtension returns the extension with its dot; the comparison ignores case.
     */
    private static final String NOTEBOOK_EXTENSION = ".notebook";
    private static final String PDF_EXTENSION = ".pdf";
    protected final TileModel mTileModel;
    protected final TileContract.View mTileView;

    /**
     * Optional callback; while it is null, bitmaps loaded by onAsyncBitmapLoaded are not forwarded
     * anywhere.
     */
    private PreviewUpdater mPreviewUpdater = null;
    /**
     * Used only to post RefreshRunnable from the notebook preview generator callback; a
     * no-argument Handler is bound to the Looper of the thread that constructs the presenter.
     */
    private Handler handler = new Handler();
    /**
     * Holds the remote preview subscriptions; setDownloadThumbnailFromCS clears it before adding a
     * new chain, so at most one chain it started is active at a time, and cleanUp disposes
     * whatever is left.
     */
    private final CompositeDisposable downloadDisposable = new CompositeDisposable();

    /**
     * Current mode; refreshView reapplies it after each redraw so the drawn state matches the
     * mode.
     */
    private TileMode mMode;

    public enum TileMoveEvent {
        DROPPED_ANYWHERE, // tile was dropped anywhere but on a folder
        DROPPED_ON_FOLDER, // tile was dropped on a folder
        DRAGGED, // tile is being dragged
        DRAG_IN, // one tile dragged in
        DRAG_OUT // one tile dragged out
    }

    public enum TileMode {
        NORMAL,
        EDIT,
        EDIT_INACTIVE
    }

    /**
     * Receives the tile id and the new bitmap; onAsyncBitmapLoaded calls it only for a non-null
     * bitmap and a tile id greater than zero.
     */
    public interface PreviewUpdater {
        void updatePreview(long tileId, Bitmap preview);
    }

    /**
     * Only stores its arguments and draws nothing; the view shows nothing from the model until
     * refreshView or setMode is called.
     */
    public TilePresenter(TileModel tileModel, TileContract.View tileView, TileMode mode) {
        mTileModel = tileModel;
        mTileView = tileView;
        mMode = mode;
    }

    public void setPreviewUpdater(PreviewUpdater previewUpdater) {
        mPreviewUpdater = previewUpdater;
    }

    /**
     * Disposing the pending downloads keeps their subscribers from touching the view or model
     * after the tile is released.
     */
    @Override
    public void cleanUp() {
        downloadDisposable.clear();
    }

    @Override
    public String getPath() {
        return mTileModel.getPath();
    }

    @Override
    public void setPath(String path) {
        mTileModel.setPath(path);
    }


    @Override
    public void setMode(TileMode newMode) {
        // The old mode is read before setModeInternal overwrites mMode, so the view can receive
        // both the new mode and the previous one.
        TileMode oldMode = mMode;
        setModeInternal(newMode);
        mTileView.setMode(newMode, oldMode);
        // EDIT and NORMAL each get an extra start step; EDIT_INACTIVE gets only the view and icon
        // changes.
        if (newMode == TileMode.EDIT) {
            startEditMode();
        } else if (newMode == TileMode.NORMAL) {
            startNormalMode();
        }
    }

    /**
     * Resets a common baseline first (tile enabled, edit icon hidden, progress from the model) and
     * then applies the rules of the given mode on top of it, so any mode can follow any other
     * without leftover icons.
     */
    private void setModeInternal(TileMode mode) {
        mMode = mode;
        mTileView.setTileEnabled(true, isEmpty());
        mTileView.hideEditIcon();
        mTileView.showProgress(mTileModel.needToShowProgress());

        if (mode == TileMode.NORMAL) {
            setCanTouchLabelToEdit(false);
            mTileView.hideDeleteIcon();
            // In NORMAL the enabled flag is taken again from the model, replacing the baseline
            // value of true set above.
            boolean isEnabled = isTileEnabled();
            mTileView.setTileEnabled(isEnabled, isEmpty());
            // The favorite icon is shown for an enabled tile, or for a web app even when it is
            // disabled, and only if the model asks for the icon at all.
            if (mTileModel.getNeedFavoriteIcon() && (isEnabled || isWebApp())) {
                mTileView.showFavoriteIcon(isFavorited());
            } else {
                mTileView.hideFavoriteIcon();
            }
        } else if (mode == TileMode.EDIT) {
            if (mTileModel.getCanEditLabel()) {
                setCanTouchLabelToEdit(true);
            }
            // Empty tiles never get a delete icon in edit mode.
            if (!isEmpty()) {
                if (mTileModel.getNeedDeleteIcon()) {
                    mTileView.showDeleteIcon();
                }
            }

            if (mTileModel.getNeedFavoriteIconInEditMode()) {
                mTileView.showFavoriteIcon(isFavorited());
            } else {
                mTileView.hideFavoriteIcon();
            }
            // The edit icon replaces the favorite icon: it is hidden again after showEditIcon,
            // even if the branch above has just shown it.
            if (mTileModel.getNeedEditIconInEditMode()) {
                mTileView.showEditIcon();
                mTileView.hideFavoriteIcon();
            }

            if (mTileModel.isTileSelected()) {
                // Full border opacity for the selected tile.
                mTileView.setSelectedBorderOpacity(1f);
            }

            // disable add new and app store tiles
            if (isAddNew() || (isAppStore() && mTileModel.getNeedFavoriteIcon() && mTileModel.getNeedFavoriteIconInEditMode())) {
                mTileView.setTileEnabled(false, isEmpty());
            }
        } else if (mode == TileMode.EDIT_INACTIVE) {
            // While editing is inactive, delete and favorite icons are hidden and label editing is
            // turned off.
            mTileView.hideDeleteIcon();
            mTileView.hideFavoriteIcon();
            if (mTileModel.isTileSelected()) {
                // Faint border for the selected tile while editing is inactive.
                mTileView.setSelectedBorderOpacity(0.1f);
            }
            setCanTouchLabelToEdit(false);
        }
    }

    @Override
    public TileMode getMode() {
        return mMode;
    }

    @Override
    public void setIsFavorited(boolean isFavorited) {
        // The view is updated before the model is written, and no mode is checked, so the icon
        // appears even in modes where setModeInternal would hide it.
        mTileView.showFavoriteIcon(isFavorited);
        mTileModel.setFavorited(isFavorited);
    }

    @Override
    public boolean isFavorited() {
        return mTileModel.getIsFavorited();
    }

    @Override
    public void setIsSelected(boolean isSelected) {
        mTileModel.setTileSelected(isSelected);
        // Selecting a tile hides its delete icon; deselecting shows it again based only on
        // getNeedDeleteIcon, with no check of mode or emptiness.
        if (isSelected) {
            mTileView.showSelectedBorder();
            mTileView.hideDeleteIcon();
        } else {
            mTileView.hideSelectedBorder();
            if (mTileModel.getNeedDeleteIcon()) {
                mTileView.showDeleteIcon();
            }
        }
    }

    @Override
    public boolean isSelected() {
        return mTileModel.isTileSelected();
    }

    @Override
    public boolean isEmpty() {
        return mTileModel.getTileType() == TileType.EMPTY;
    }

    @Override
    public boolean isAddNew() {
        return mTileModel.getTileType() == TileType.ADDNEW;
    }

    @Override
    public boolean isAppType() {
        return mTileModel.getTileType() == TileType.APP;
    }

    @Override
    public boolean isInput() {
        return mTileModel.getTileType() == TileType.INPUT;
    }

    @Override
    public boolean isWebApp() {
        return mTileModel.getTileType() == TileType.WEBAPP;
    }

    @Override
    public boolean isChromeboxApp() {
        // Both the Chromebox app type and the connect type count as Chromebox apps.
        return mTileModel.getTileType() == TileType.CONNECT_CHROMEBOX_APP || mTileModel.getTileType() == TileType.CHROMEBOX_APP;
    }

    @Override
    public boolean isPlayerApp() {
        // True only for an APP tile whose app URI equals this fixed package name; isAppStore below
        // applies the same test with a different package name.
        return getTileType() == TileType.APP && Objects.equals("com.norletor.notebookplayer", mTileModel.getAppUri());
    }

    @Override
    public boolean isAppStore() {
        return getTileType() == TileType.APP && Objects.equals("cm.aptoide.pt", mTileModel.getAppUri());
    }

    @Override
    public boolean canAddToRecents() {
        return mTileModel.canBeRecent();
    }


    @Override
    public boolean canAddToFavorites() {
        return mTileModel.canBeFavorite();
    }

    @Override
    public void setIsEnabled(boolean isEnabled) {
        mTileModel.setTileEnabled(isEnabled);
    }

    @Override
    public boolean isTileEnabled() {
        return mTileModel.isTileEnabled();
    }

    @Override
    public void setContentServicesState(Boolean isProductOnline, TileModelHelper tileModelHelper) {
        // Only the model is changed, through the helper; the view is not redrawn here, and
        // refreshBadge is what shows the new state.
        tileModelHelper.updateContentServicesState(mTileModel, isProductOnline);
    }

    @Override
    public TileModel.ContentServicesState getContentServicesState() {
        return mTileModel.getContentServicesState();
    }

    @Override
    public void openContent() {
        // Each case either returns early, with no analytics event, when a precondition or launch
        // fails, or sets the tileType and uri that are reported at the end. Other tile types fall
        // to default and report type.toString() with the label.
        Context context = mTileView.getContext();
        String appUri = mTileModel.getAppUri();
        String openContent = mTileModel.getContentUri();
        TileType type = mTileModel.getTileType();
        boolean isFavorite = mTileModel.getIsFavorited();
        String tileType = type.toString();
        String uri;
        switch (type){
            case INPUT:
                // An input tile with no content URI does nothing and is not reported.
                if (TextUtils.isEmpty(openContent))
                    return;
                HomeScreenApp.getInstance().inputSelected(openContent);
                tileType = "Input";
                uri = mTileModel.getLabel();
                break;
            case APP:
                // Only a successful launch adds the tile to recents and is reported.
                if (!NativeApps.launchApp(context, appUri)) {
                    return;
                }
                mTileView.addTileToRecent();
                tileType = "Application";
                uri = mTileModel.getLabel();
                break;
            case SHORTCUT:
                // Web-app search shortcuts skip opening and recents, yet still fall through to
                // send the analytics event.
                if (!mTileModel.getIsWebAppSearch()) {
                    boolean isHiddenShortcut = mTileView.fileHidingExtension();
                    // An app URI containing an image MIME prefix forces the hidden-shortcut flag,
                    // whatever fileHidingExtension returned.
                    if (appUri != null && appUri.contains("image/"))
                        isHiddenShortcut = true;
                    if (!Utils.openSupportedContent(context, appUri, openContent, mTileModel.getPath(), null, isHiddenShortcut)) {
                        return;
                    }
                    mTileView.addTileToRecent();
                }
                tileType = "Shortcut";
                // The recent-browser shortcut reports its content URI; every other shortcut
                // reports its label.
                uri = "org.chromium.chrome/recent".equals(appUri) ? mTileModel.getContentUri() : mTileModel.getLabel();
                break;
            case CHROMEBOX_APP:
                // Chromebox apps open only in NORMAL mode; in any edit mode the tap is ignored
                // without an event.
                if (TileMode.NORMAL != getMode() || !ChromeboxApps.launchApp(context, appUri)) {
                    return;
                }
                mTileView.addTileToRecent();
                tileType = "Chromebox Application";
                uri = mTileModel.getLabel();
                break;
            case CONNECT_CHROMEBOX_APP:
                if (TileMode.NORMAL != getMode())
                    return;
                ChromeboxApps.connect(context);
                tileType = "Connect Chromebox Application";
                uri = mTileModel.getLabel();
                break;
            case WEBAPP:
                // The result of openWebApp is not checked, and web apps are never added to recents
                // here.
                Utils.openWebApp(context, appUri, openContent);
                tileType = "Web Application";
                uri = mTileModel.getContentUri();
                break;
            default:
                uri = mTileModel.getLabel();
        }

        MixPanelUtil.sendTileOpened(context, tileType, appUri, isFavorite, uri);
    }

    @Override
    public long getTileId() {
        return mTileModel.getTileId();
    }

    @Override
    public String getLabel() {
        return mTileModel.getLabel();
    }

    @Override
    public void setLabel(String label) {
        mTileModel.setLabel(label);

        mTileView.setText(label);
    }

    @Override
    public void updateTitleAndUrl(String title, String url, boolean needToSetForegroundColor) {
        // Both fields are final and set in the constructor, so this check passes only when the
        // constructor was given a non-null model and view.
        if (null == mTileView || null == mTileModel)
            return;

        try {
            // The comparison runs before the label is overwritten; a title that differs from the
            // current label marks the title as user-edited, and nothing here clears that flag
            // again.
            if (!mTileModel.getTitleWasEditedByUser() && !Utils.isStringEqual(mTileModel.getLabel(), title)) {
                mTileModel.setTitleWasEditedByUser(true);
            }

            mTileModel.setLabel(title);
            // The change is computed before setContentUri so that the old URL is still available
            // for comparison.
            boolean isUrlUpdated = !Utils.isStringEqual(mTileModel.getContentUri(), url);
            mTileModel.setContentUri(url);

            mTileView.setLabel(title, needToSetForegroundColor);

            if (isUrlUpdated) {
                // bitmap is based on the URL and if URL was updated,
                // then bitmap needs to be re-fetched
                if (url != null && url.contains("content://vnd.smart.notebookplayer.local")) {
                    String thumbnailUri = PreviewManager.getPreviewFileManager(null).getPreviewPathForNBPFile(
                            url.replace("content://vnd.smart.notebookplayer.local", ""));
                    mTileModel.setThumbnailBitmapUri(thumbnailUri);
                } else {
                    mTileModel.setThumbnailBitmap(null);
                }
            }
        } catch (Exception e) {
            // Any exception is logged and swallowed, so the model may be left with only some of
            // the fields updated.
            Timber.e(e, "Exception while updating web app! ");
        }
    }

    @Override
    public long getSectionId() {
        return mTileModel.getSectionId();
    }

    @Override
    public TileModel getTileModel() {
        return mTileModel;
    }

    @Override
    public String getContentUri() {
        return mTileModel.getContentUri();
    }

    @Override
    public String getAppUri() {
        return mTileModel.getAppUri();
    }

    @Override
    public TileModel.TileType getTileType() {
        return mTileModel.getTileType();
    }

    @Override
    public void setShortcutId(long shortcutId) {
        // Unlike the other accessors, this one tolerates a null model and silently does nothing.
        if (mTileModel != null)
            mTileModel.setShortcutId(shortcutId);
    }

    @Override
    public long getShortcutId() {
        return mTileModel.getShortcutId();
    }

    @Override
    public long getModifiedDate() {
        return mTileModel.getModifiedDate();
    }

    @Override
    public void refreshView() {
        final Context context = mTileView.getContext();
        TileType type = mTileModel.getTileType();

        mTileView.setTileEnabled(isTileEnabled(), isEmpty());
        mTileView.setTileSize(SectionLayoutView.SectionViewType.LARGE);
        // Empty tiles get a placeholder thumbnail with no label, ripple, shadow or favicon.
        if (TileType.EMPTY == type) {
            mTileView.setThumbnailForEmptyTile();
            mTileView.hideLabel();
            mTileView.enableRippleEffect(false);
            mTileView.enableShadow(false);

            setTileFavicon(null, true);
        } else {
            mTileView.enableShadow(true);

            String previewUrl = mTileModel.getThumbnailBitmapUri();
            String faviconUri = mTileModel.getFaviconUri();
            Bitmap thumbnail = mTileModel.getThumbnailBitmap();
            int thumbnailResId = mTileModel.getThumbnailResId();
            int faviconRes = mTileModel.getFaviconRes();
            int bgColorRes = mTileModel.getTileBgColorRes();
            // A resource id of -1 means there is no color resource, so the raw color from the
            // model is used; after this block the variable holds a resolved color value, not a
            // resource id.
            if (-1 == bgColorRes) {
                bgColorRes = mTileModel.getTileBgColor();
            } else {
                bgColorRes = ContextCompat.getColor(context, bgColorRes);
            }

            if (TileType.FOLDER == type) {
                // Folders backed by content services get their own folder drawable and file
                // favicon; other folders get no favicon.
                boolean isFileFromCs = FileUtils.isFileFromCS(mTileModel.getContentUri());
                int res = isFileFromCs ? R.drawable.folder_lumio : R.drawable.folder;

                mTileView.showFolderThumbnail(res);
                if (isFileFromCs) {
                    mTileView.setTileFavicon(R.drawable.ic_lumio_file_favicon, bgColorRes);
                } else {
                    setTileFavicon(null, true);
                }
                mTileView.applyFilterInputs();
                mTileView.setLabel(mTileModel.getLabel(), true);
                // The badge is reset to NONE first, then refreshBadge replaces it with the badge
                // for the content-services state.
                mTileView.showBadge(TileContract.View.BadgeType.NONE);

                refreshBadge();
            } else if (TileType.INPUT == type) {
                mTileView.setLabel(mTileModel.getLabel(), false);
                mTileView.setThumbnailForInputApp(thumbnail, thumbnailResId);
                mTileView.enableNormalShade(true);
                mTileView.applyFilterInputs();
                mTileView.setTileFavicon(faviconRes, bgColorRes);
            } else if (TileType.ADDNEW == type) {
                mTileView.setTileSize(SectionLayoutView.SectionViewType.SMALL);
                mTileView.setThumbnailForAddNewIcon(thumbnail, thumbnailResId);
                mTileView.setLabel(mTileModel.getLabel(), true);
            } else if (TileType.WEBAPP == type || (isAppType() && mTileModel.getIsWebAppSearch())) {
                mTileView.setTileSize(SectionLayoutView.SectionViewType.SMALL);
                mTileView.setLabel(mTileModel.getLabel(), true);
                mTileView.enableNormalShade(false);

                // no bitmap yet: load the thumbnail from its URL and wait for it
                if (thumbnail == null && !TextUtils.isEmpty(previewUrl)) {
                    mTileModel.setIsWaiting(true);
                    mTileView.setThumbnailForWebIconUrl(previewUrl);
                }
                else if (isAppType()) {
                    mTileView.setThumbnailForWebIcon(thumbnail, bgColorRes);
                }
                else {
                    mTileView.setThumbnailForWebIcon(thumbnail);
                }

                setTileFavicon(null, true);
            } else if (TileType.CHROMEBOX_APP == type || TileType.CONNECT_CHROMEBOX_APP == type) {
                mTileView.setLabel(mTileModel.getLabel(), true);
                mTileView.enableNormalShade(false);

                // With a forced large tile the roles are swapped: the favicon resource becomes the
                // large thumbnail and the thumbnail bitmap becomes the small favicon.
                if (mTileModel.isForceUseLargeTile()) {
                    mTileView.setThumbnailForAppIcon(faviconRes, mTileModel.getFaviconBgColor());
                    mTileView.setTileFavicon(thumbnail, bgColorRes);
                } else {
                    mTileView.setThumbnailForAppIcon(thumbnail, bgColorRes);
                    mTileView.setTileSize(SectionLayoutView.SectionViewType.SMALL);
                    setTileFavicon(null, true);
                }
            } else if (TileType.APP == type) {
                mTileView.setLabel(mTileModel.getLabel(), true);
                if (mTileModel.isForceUseLargeTile()) {
                    String appUri = mTileModel.getAppUri();
                    // Without an app URI the stored thumbnail is used; otherwise the launched
                    // app's thumbnail is preferred, falling back to the stored one, and the
                    // favicon is the installed app icon.
                    if (TextUtils.isEmpty(appUri))
                        mTileView.setThumbnailForAppIcon(thumbnail, bgColorRes);
                    else {
                        Bitmap icon = NativeApps.getThumbnailForLaunchedApp(appUri);
                        if (icon != null)
                            mTileView.setThumbnailForLargeAppIcon(icon);
                        else
                            mTileView.setThumbnailForAppIcon(thumbnail, bgColorRes);
                        mTileView.setTileFavicon(NativeApps.getIcon(context, appUri), bgColorRes);
                    }

                } else {
                    mTileView.setTileSize(SectionLayoutView.SectionViewType.SMALL);
                    // Small app tiles show the stored bitmap, or load the preview URL with refresh
                    // on when there is no bitmap yet.
                    if (thumbnail != null) {
                        mTileView.setThumbnailForAppIcon(thumbnail, bgColorRes);
                    } else {
                        mTileView.showPreview(previewUrl, true);
                    }
                    setTileFavicon(null, true);
                }
            } else if (TileType.SHORTCUT == type) {
                mTileView.enableNormalShade(true);
                if ("org.chromium.chrome/recent".equals(mTileModel.getAppUri())) {
                    // For the recent-browser shortcut using the default preview, the favicon URI
                    // is used as the page thumbnail.
                    if (mTileModel.getIsUsingDefaultPreview()) {
                        mTileView.setThumbnailForWebPage(faviconUri);
                    } else {
                        mTileView.setThumbnailForWebPage(thumbnail, thumbnailResId);
                    }
                    mTileView.setTileFavicon(faviconRes, bgColorRes);
                    mTileView.setLabel(mTileModel.getLabel(), false);
                } else {
                    if (isKnowFileTypes(mTileModel.getContentUri())) {
                        // Known file types refresh their preview only if the tile was modified
                        // within the last 10 seconds, then may start a remote download or local
                        // notebook generation, which can replace the preview later.
                        mTileView.showPreview(previewUrl, needRefreshTilePreview());
                        mTileView.setTileFavicon(faviconRes, bgColorRes);
                        mTileView.setLabel(mTileModel.getLabel(), false);

                        if (FileUtils.isFileFromCS(mTileModel.getContentUri())) {
                            setDownloadThumbnailFromCS(mTileModel.getContentUri());
                        } else if (FileUtils.isLocalNotebook(mTileModel.getContentUri())) {
                            setupNBPreviewImageDownload();
                        }
                    } else {
                        // Unknown file types always refresh the preview; with an empty content URI
                        // only the favicon is set, otherwise the associated app's icon and label
                        // are shown.
                        mTileView.showPreview(previewUrl, true);
                        if (TextUtils.isEmpty(mTileModel.getContentUri())) {
                            mTileView.setTileFavicon(faviconRes, bgColorRes);
                        } else {
                            mTileView.showAssociatedAppIconAndLabel(mTileModel.getAppUri(), faviconRes, bgColorRes, mTileModel.getLabel(), mTileModel.getPath());
                        }
                    }
                }

                mTileView.applyFilterInputs();
                refreshBadge();
            }else if (TileType.APP_ADD_NEW == type){
                applyAddNewTile(thumbnailResId, mTileModel.getLabel());
            }

            // The spinner follows isWaiting, which the web-app branch above may have just set to
            // true.
            mTileView.setProgressSpinnerVisibility(mTileModel.getIsWaiting());

            // Tiles whose label cannot be edited have touch-to-edit forced off in both model and
            // view.
            if (mTileModel.getCanEditLabel()) {
                mTileView.setCanTouchLabelToEdit(mTileModel.getCanTouchLabelToEdit());
            } else {
                setCanTouchLabelToEdit(false);
            }
        }

        // once tile is redrawn, set the tile to correct mode
        setModeInternal(mMode);
    }

    @Override
    public void refreshBadge() {
        ContentServicesState state = mTileModel.getContentServicesState();
        switch (state){
            case DISABLED:
                mTileView.showBadge(TileContract.View.BadgeType.WARNING);
                break;
            case UPLOAD_PENDING:
                mTileView.showBadge(TileContract.View.BadgeType.UPLOAD_PENDING);
                break;
            case UPLOAD_IN_PROGRESS:
                mTileView.showBadge(TileContract.View.BadgeType.UPLOAD_IN_PROGRESS);
                break;
            case NONE:
                mTileView.showBadge(TileContract.View.BadgeType.NONE);
                break;
        }
    }

    @Override
    public void refreshLabel(Boolean needToSetForegroundColor) {
        mTileView.setLabel(mTileModel.getLabel(), needToSetForegroundColor);
    }

    @Override
    public void onAsyncBitmapLoaded(Bitmap bmp) {
        // Waiting is cleared even for a null bitmap, but the view is redrawn only when a bitmap
        // arrives, so a null result leaves the view as it was.
        mTileModel.setIsWaiting(false);
        if (bmp != null) {
            mTileModel.setThumbnailBitmap(bmp);
            if (isAppType()) {
                // App tiles take their background color from the image, with the current
                // background color as the fallback argument.
                int dominantColor = ImageUtils.backgroundColorFromImage(bmp, mTileModel.getTileBgColor());
                mTileModel.setTileBgColor(dominantColor);
            }
            refreshView();

            // Tile ids of zero or below are not forwarded to the preview updater.
            if (mPreviewUpdater != null && mTileModel.getTileId() > 0)
                mPreviewUpdater.updatePreview(mTileModel.getTileId(), bmp);
        }
    }

    /**
     * Static, so a posted instance holds no reference to the presenter; it holds the view only
     * weakly and skips the refresh if the view is gone or now carries a different UUID.
     */
    private static final class RefreshRunnable implements Runnable {
        private final WeakReference<TileContract.View> weakView;
        private final String uri;
        private final boolean needRefsesh;
        private final UUID uuid;

        private RefreshRunnable(TileContract.View view, String uri, boolean needRefsesh, UUID uuid) {
            this.weakView = new WeakReference<>(view);
            this.uri = uri;
            this.needRefsesh = needRefsesh;
            this.uuid = uuid;
        }

        @Override
        public void run() {
            TileContract.View view = weakView.get();
            if (view == null || !view.getUuid().equals(uuid)) {
                return;
            }

            view.showPreview(uri, needRefsesh);
        }
    }

    /**
     * Checks in order: an empty URL is unknown; kapp and content-services files are known whatever
     * their extension; without an extension the type is unknown; otherwise image MIME types,
     * ".notebook" and ".pdf" are known. For example "plan.PDF" is known, while "notes.txt" is
     * known only if its MIME type contains "image/".
     */
    private boolean isKnowFileTypes(final String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (KappFilesHelper.isKappFile(url) || FileUtils.isFileFromCS(url)) {
            return true;
        }

        final String ext = FileUtils.getFileExtension(url);
        if (TextUtils.isEmpty(ext)) {
            return false;
        }

        final String mimeType = FileUtils.getMimeType(url);
        if (mimeType != null && mimeType.contains("image/")) {
            return true;
        }

        if (NOTEBOOK_EXTENSION.equalsIgnoreCase(ext)) {
            return true;
        }

        return PDF_EXTENSION.equalsIgnoreCase(ext);
    }

    private Single<String> getCsPreviewUrl(SmartIdDynamicClient smartIdDynamicClient, IFileManager fileManager, String csPreviewUrl, String filePath) {
        // A non-empty cached preview URL is used directly, with no token request or network query.
        if (csPreviewUrl != null && !csPreviewUrl.isEmpty()) {
            return Single.just(csPreviewUrl);
        }

        // The query is retried once, and only for HTTP unauthorized errors; doOnError sits after
        // the retry, so it sees only the final error, and an unauthorized one shows the
        // sign-back-in prompt.
        return smartIdDynamicClient.getTokenSource()
                .flatMap(s -> fileManager.queryRemoteThumbnail(s, filePath))
                .retry(1L, throwable -> ThrowableExtensionKt.isHttpUnauthorized(throwable))
                .doOnError(throwable -> {
                    if (ThrowableExtensionKt.isHttpUnauthorized(throwable)) {
                        smartIdDynamicClient.showSignBackIn(null);
                    }
                });
    }

    private void setDownloadThumbnailFromCS(String content) {
        final Context context = mTileView.getContext();
        final IFileManager fileManager = SharedFileManager.getInstance(context);
        final SmartIdDynamicClient smartIdDynamicClient = new SmartIdDynamicClient(context);

        final PreviewManager previewManager = PreviewManager.getPreviewFileManager(null);
        // Without a file manager or preview manager no preview is loaded and the view keeps what
        // refreshView showed.
        if (fileManager == null || previewManager == null) {
            return;
        }

        final String filePath = content.replace("content://vnd.smart.notebookplayer.cs/", "");

        // Earlier downloads are disposed so that an older, slower result cannot overwrite this
        // one.
        downloadDisposable.clear();

        final File previewFile = previewManager.getPreviewFileOnDisk(filePath);

        // UUID and preview size are read on the calling thread before the chain moves to the io
        // scheduler; the UUID lets the subscriber notice that the view was rebound meanwhile.
        final UUID uuid = mTileView.getUuid();
        final int width = mTileView.getPreviewWidth();
        final int height = mTileView.getPreviewHeight();

        // With no cached preview, a token is fetched, the remote thumbnail URL queried and the
        // image downloaded; success shows it with refresh on, and failure shows an empty preview
        // if the view still belongs to this tile.
        if (previewFile == null || !previewFile.exists()) {
            downloadDisposable.add(smartIdDynamicClient.getAccessToken()
                    .flatMap(accessToken -> fileManager.queryRemoteThumbnail(accessToken, filePath))
                    .flatMap(csPreviewUrl -> previewManager.getSupportedPreviewImageFileFromRemote(filePath, csPreviewUrl, width, height))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(file -> {
                        if (!uuid.equals(mTileView.getUuid())) {
                            return;
                        }

                        String previewUrl = "file://" + file.getAbsolutePath();
                        mTileModel.setThumbnailBitmapUri(previewUrl);
                        mTileView.showPreview(previewUrl, true);
                    }, throwable -> {
                        Timber.e(throwable, "Unable to download Notebook preview file from remote");

                        if (!uuid.equals(mTileView.getUuid())) {
                            return;
                        }

                        mTileView.showPreview(null, false);
                    }));
        } else {
            // With a cached preview, it is shown at once without refresh, and a background check
            // may then replace it with a newer remote file.
            String previewUrl = "file://" + previewFile.getAbsolutePath();
            mTileModel.setThumbnailBitmapUri(previewUrl);
            mTileView.showPreview(previewUrl, false);

            downloadDisposable.add(getCsPreviewUrl(smartIdDynamicClient, fileManager, mTileModel.getCsPreviewUrl(), filePath)
                    .flatMap(csPreviewUrl -> previewManager.getSupportedPreviewImageFileStatusFromRemote(filePath, csPreviewUrl, width, height))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(status -> {
                        // A null file or one with the same abstract path as the cached file means
                        // nothing changed, so the shown preview stays.
                        if (status.file == null || status.file.compareTo(previewFile) == 0) {
                            return;
                        }

                        if (!uuid.equals(mTileView.getUuid())) {
                            return;
                        }

                        String url = "file://" + status.file.getAbsolutePath();
                        mTileModel.setThumbnailBitmapUri(url);
                        mTileView.showPreview(url, false);
                    }, throwable -> {
                        // Errors in the update check are only logged; the cached preview stays on
                        // screen.
                        Timber.e(throwable, "Unable to download Notebook preview file from remote");
                    }));
        }
    }

    private void setupNBPreviewImageDownload() {
        String content = mTileModel.getContentUri();
        String previewUrl = mTileModel.getThumbnailBitmapUri();

        // Notebook tiles without a content URI get no generated preview.
        if (content != null && !content.isEmpty()) {
            // check and if needed generate a new NBP preview image
            setDownloadThumbnailFromNBImageGenerator(content, previewUrl);
        }
    }

    private void setDownloadThumbnailFromNBImageGenerator(final String content, final String previewUrl) {
        NBPImageGeneratorManager imageGeneratorManager = NBPImageGeneratorManager.getNBPImageGeneratorManagerInstance();
        final PreviewManager previewManager = PreviewManager.getPreviewFileManager(null);
        // Without the generator or preview manager, the preview set by refreshView stays as it is.
        if (imageGeneratorManager == null || previewManager == null) {
            return;
        }

        final String filePath = content.replace("content://vnd.smart.notebookplayer.local", "");
        final File sourceFile = new File(filePath);
        final File previewFileOnLocal = previewManager.getSupportedPreviewImageFile(filePath);
        final String previewPath = "file://" + previewFileOnLocal.getAbsolutePath();

        final long modifiedTime = sourceFile.lastModified();
        // lastModified returns 0 for a missing file, so a missing preview counts as older than an
        // existing source. For example a source modified at 2000 and a preview at 1000 means
        // regeneration; with no preview URL recorded, regeneration always happens.
        final boolean isNeedGeneratePreviewImage = previewUrl == null || previewFileOnLocal.lastModified() < modifiedTime;

        if (isNeedGeneratePreviewImage) {
            final UUID uuid = mTileView.getUuid();
            // The listener writes the generated image, records its path only if the write
            // succeeded, unregisters itself, then drops any pending refresh and posts a new one,
            // so only the latest refresh runs.
            imageGeneratorManager.addNBPImageGeneratorListener(filePath,
                    (notebookPath, thumbnail) -> {
                        final boolean isPreviewImageSaveSucefully = previewManager.writeSupportedPreviewImageFile(notebookPath, thumbnail, mTileModel.getShortcutId());
                        if (isPreviewImageSaveSucefully)
                            mTileModel.setThumbnailBitmapUri(previewPath);
                        imageGeneratorManager.removeNBPImageGeneratorListener(notebookPath);

                        handler.removeCallbacksAndMessages(null);
                        handler.post(new RefreshRunnable(mTileView, previewPath, true, uuid));
                    });

            // The listener is registered before generation starts so that it is in place when the
            // result arrives.
            imageGeneratorManager.generatorPreviewImage(filePath);
        }
    }

    @Override
    public void setTileFavicon(final String faviconUrl, boolean refreshView) {
        // The favicon URI is always stored in the model; the view changes only when refreshView is
        // true, and it uses the raw background color.
        mTileModel.setFaviconUri(faviconUrl);
        if (refreshView) {
            mTileView.setTileFavicon(faviconUrl, mTileModel.getTileBgColor());
        }
    }

    @Override
    public boolean isEditingLabel() {
        return mTileView.isEditingLabel();
    }

    @Override
    public void enableLabelEditing() {
        // Has an effect only for tiles whose label is editable; stopEditingLabel turns it off
        // again.
        if (mTileModel.getCanEditLabel()) {
            setCanTouchLabelToEdit(true);
        }
    }

    @Override
    public boolean isTileEditable() {
        return mTileModel.isTileEditable();
    }

    @Override
    public void stopEditingLabel() {
        setCanTouchLabelToEdit(false);
        mTileView.setIsEditingLabel(false);
    }

    public void forceEditingLabel() {
        mTileView.forceEditingLabel();
    }

    @Override
    public void setCanTouchLabelToEdit(boolean canTouchLabelToEdit) {
        mTileModel.setCanTouchLabelToEdit(canTouchLabelToEdit);
        mTileView.setCanTouchLabelToEdit(canTouchLabelToEdit);
    }

    @Override
    public RectF getRect() {
        return mTileView.getViewToHighlight();
    }

    @Override
    public void showVerticalIndicator(boolean isRight) {
        mTileView.showCursorIndicator(isRight);
    }

    @Override
    public long getTileColumnId() {
        return mTileModel.getTileColumn();
    }

    @Override
    public boolean isContentServiceWebApp() {
        // Null and empty ids both count as not being a content-services tile.
        String contentServiceId = mTileModel.getContentServiceId();
        return null != contentServiceId && !contentServiceId.isEmpty() ;
    }

    @Override
    public void disableButtonWithAbilityToClick(boolean shouldDisableButtonWithAbilityToClick) {
        mTileView.disableButtonWithAbilityToClick(shouldDisableButtonWithAbilityToClick);
    }

    @Override
    public State getState() {
        return mTileModel.getState();
    }

    @Override
    public void setState(State state) {

    }

    @Override
    public void convertLocalToRemoteTile(String id, TileModelHelper tileModelHelper) {
        // The helper updates the model first; favicon, badge and label are then redrawn from the
        // updated model, with the label drawn without foreground color.
        tileModelHelper.updateContentServicesId(getTileModel(), id);
        mTileView.setTileFavicon(mTileModel.getFaviconRes(), mTileModel.getFaviconBgColor());
        refreshBadge();
        refreshLabel(false);
    }

    @Override
    public void setItemPosition(int position) {
        // The list position is stored as the tile's column id, which getTileColumnId then returns.
        mTileModel.setColumnId(position);
    }

    @Override
    public void showDarkForeground(boolean isOpaque) {
        mTileView.showDarkForeground(isOpaque);
    }

    @Override
    public int getLabelIcon() {
        return mTileModel.getFaviconRes();
    }

    /**
     * Only APP tiles pass their state back through setState when edit mode starts; startNormalMode
     * does the same for NORMAL.
     */
    private void startEditMode() {
        if (mTileModel.getTileType() == TileType.APP) {
            setState(getState());
        }
    }

    private void startNormalMode() {
        if (mTileModel.getTileType() == TileType.APP) {
            setState(getState());
        }
    }

    /**
     * The absolute difference also counts modification times in the future: modified 4 seconds ago
     * gives 4000 and true, 12 seconds ago gives 12000 and false.
     */
    private boolean needRefreshTilePreview(){
        long diff = Math.abs(System.currentTimeMillis() - mTileModel.getModifiedDate());
        return diff < 10000L;
    }

    private void applyAddNewTile(int drawableResId, String label){
        // A resource id of 0 or -1 means no drawable: the label icon is shown full size over a
        // fallback drawable; otherwise the drawable becomes the thumbnail with a white border and
        // the label icon is a small favicon with color 0.
        if (drawableResId == 0 || drawableResId == -1){
            mTileView.setLabel(label, false);
            mTileView.setFullSizeFavicon(getLabelIcon());
            mTileView.setThumbnailForAddNewIcon(null, R.drawable.ic_feature_content);
        } else {
            mTileView.setLabel(label, false);
            mTileView.setTileFavicon(getLabelIcon(), 0);
            mTileView.showThumbnail(drawableResId);
            mTileView.showWhiteBorder(true);
            mTileView.showFaviconShade(false);
        }
    }
}
