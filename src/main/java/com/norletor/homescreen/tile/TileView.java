/*
 * Renders one tile of a section grid and turns raw touches on it into tile, icon and label
 * actions. A TileContract.Presenter drives the view through the overridden setters, which choose
 * the thumbnail, favicon, label, badges and edit icons. Click, long-click, drag and label-editing
 * events go back out through an ITileClickCallback and an OnDragDropListener. dispatchTouchEvent
 * records on ACTION_DOWN which child was hit and acts on ACTION_UP, sharing flags such as
 * mLongClicked and mIsEditingLabel with the long-click listener and the label's key listener.
 * Images are loaded with Picasso into Target fields, and a pending load is cancelled before a new
 * one starts.
 */
package com.norletor.homescreen.tile;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.norletor.homescreen.R;
import com.norletor.homescreen.files.FilesSectionGroupLayoutPresenter;
import com.norletor.homescreen.files.FilesSectionGroupLayoutView;
import com.norletor.homescreen.files.MimeAppManager;
import com.norletor.homescreen.provider.database.DatabaseInitializer;
import com.norletor.homescreen.section.SectionGroupLayoutContract;
import com.norletor.homescreen.section.SectionLayoutView;
import com.norletor.homescreen.utils.FileUtils;
import com.norletor.homescreen.utils.ImageUtils;
import com.norletor.homescreen.utils.PicassoHelper;
import com.norletor.homescreen.utils.Utils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.util.List;
import java.util.UUID;

// TileView is the view for a cell inside SectionGroup view. We need to interact with touchEvent lots.
@SuppressWarnings({"ConstantConditions"})
public class TileView extends RelativeLayout implements TileContract.View {
    // 100 * 1024 * 1024 = 104,857,600 bytes, compared against Bitmap.getByteCount(). At 4 bytes
    // per pixel a 4096 by 4096 bitmap (67,108,864 bytes) is drawn, while a 5200 by 5200 one
    // (108,160,000 bytes) is replaced by a fallback image.
    private static final int MAX_BITMAP_SIZE = 100 * 1024 * 1024; // 100 Mb
    private static final float OPACITY_100 = 1;
    // Alpha applied to the whole tile when it is shown as disabled or dimmed.
    private static final float OPACITY_20 = 0.2f;
    // Short delay used to run label updates after the current work, both when resetting the label
    // text and when starting to edit it.
    private static final int INVALIDATE_DELAY_MS = 10;
    // Kept larger than INVALIDATE_DELAY_MS so the keyboard is requested only after the editing
    // flag and cursor have been set.
    private static final int FORCE_SHOW_KEYBOARD_DELAY_MS = 350;
    // Used by clearPaddingForLongLabelOfAppTile. A single-word label equal to the app store string
    // loses its padding above 13 characters, and any app label loses it above 20.
    private static final int MAX_CHARS_NO_PADDING_SINGLE_WORD = 13;
    private static final int MAX_CHARS_NO_PADDING_MULTI_WORDS = 20;
    // Extra pixels added on every side of a child's bounds when hit-testing touches. For a child
    // spanning x 100 to 140, touches from x 91 to 149 count as inside, because the comparisons are
    // strict.
    private static final int TOUCH_TOLERANCE = 10;

    private static String TAG = "TileView";

    // Handles long presses on the thumbnail container and on the label. Its return value and the
    // mLongClicked flag shape how dispatchTouchEvent handles the following ACTION_UP.
    private class TileLongClickListener implements OnLongClickListener {

        @Override
        public boolean onLongClick(View view) {
            // In NORMAL mode on a non-empty, editable tile the press is reported as a tile long
            // click. The flag then makes a release on the favorite icon count as a tile click, and
            // a release on the edit icon do nothing.
            if ((view instanceof RadialRippleView || view instanceof CustomEditText)
                    && getMode() == TilePresenter.TileMode.NORMAL
                    && !(mPresenter.isEmpty() || !mPresenter.isTileEditable())) {
                mLongClicked = true;
                onTileLongClick();
            } else if (getMode() == TilePresenter.TileMode.EDIT && mDragGestureEnabled && !mIsEditingLabel) {
                // A tile whose local file is still uploading or waiting to upload can't be
                // dragged. Returning false leaves the long press unconsumed.
                if (isUploadingToCloud()) {
                    return false;
                }
                // The long-pressed view is a child of the tile, so its parent is the tile that
                // owns the touched thumbnail or label.
                TileView tileView = (TileView) view.getParent();

                if (tileView != null && !tileView.mPresenter.isEmpty()) {
                    // Hides the delete icon and shows the selected border before the drag begins.
                    tileView.hideDeleteIcon();
                    tileView.showSelectedBorder();

                    TileDragShadowBuilder dragShadowBuilder = new TileDragShadowBuilder(getSelectedTiles(tileView));

                    // The tile itself is passed as the drag's local state, so drop handlers can
                    // get the dragged TileView back from the drag event. The clip data is only an
                    // empty placeholder.
                    tileView.startDrag(ClipData.newPlainText("", ""), dragShadowBuilder, tileView, 0);
                    if (mOnDragDropListener != null)
                        mOnDragDropListener.onDragStarted(tileView.getPresenter().getSectionId(),
                                tileView.getPresenter().getTileColumnId(), tileView.getPresenter().getTileId());
                }
                // The press is consumed even when the tile is empty and no drag starts.
                return true;
            }

            // Any other mode or state leaves the long press unconsumed.
            return false;
        }
    }

    // Handed to each TileDragListener created by enableDragGesture, so it has to be set before
    // dragging is enabled.
    private OnDragDropListener mOnDragDropListener;
    private TileLongClickListener mTileLongClickListener;

    // Tile ids that have a fixed view id in setAccessID.
    private final int WHITEBOARD_TILE_ID = 1;
    private final int READY_MADE_RESOURCES_TILE_ID = 2;
    private final int SHOUT_IT_OUT_TILE_ID = 3;

    // Holds the extension that setText cut from the displayed label. getLabelText appends it
    // again, so callers still get the full name.
    private String mFileExtension = "";
    // Identity of the content currently shown. resetView replaces it, so a reused view gets a new
    // one.
    private UUID mUuid = UUID.randomUUID();
    private MimeAppManager mimeAppManager = MimeAppManager.getInstance();
    private TileContract.Presenter mPresenter;
    private Favicon mFavicon;
    private ImageView mThumbnail;
    private ImageView mWebIcon;
    private ImageView mWebIconShadow;
    private ImageView mAddNewIcon;
    private ImageView mAddWebApp;
    private ImageView mFavorite;
    private ImageView mEdit;
    private ImageView mDelete;
    private ImageView mSelectedBorder;
    private ImageView mAppTileWarning, mBadge, mBadgeBackground;
    private ImageView mWhiteBorder;
    private RadialRippleView mThumbnailContainer;
    private View darkForeground;
    private View mCursorIndicator;
    // Set on ACTION_DOWN when the favorite icon was hit. Together with the three flags below, it
    // tells ACTION_UP whether the touch began on an icon and whether the ripple has to be turned
    // back on.
    private boolean mFavoriteIconTouched;
    private boolean mDeleteIconTouched;
    private boolean mEditTileButtonTouched;
    // Set on ACTION_DOWN only when the label was hit and its text may be edited. A matching
    // ACTION_UP on the label then starts editing.
    private boolean mLabelTouched;

    // True after a long press in NORMAL mode, until the next ACTION_DOWN or the end of the
    // ACTION_UP handling.
    private boolean mLongClicked;
    private boolean mAddWebAppIconTouched;
    // Checked by the long-click listener before it starts a drag. resetView clears it.
    private boolean mDragGestureEnabled;
    // The web icon's layout params as inflated, used by setTileSize as the base for both tile
    // sizes.
    private LayoutParams mDefaultWebIconLP;
    private CustomEditText mLabel;
    private ITileClickCallback mClickCallback;
    private int labelPadding;
    private int containerMarginLeft;
    private int colorBlackOpacity30;
    private int colorBlackOpacity80;
    private int tileWidth;
    private int tileHeight;
    private int mSelectionBorderWidth;
    private int webIconMargin;
    // When true, setText always splits off the extension. showAssociatedAppIconAndLabel sets it
    // when an app icon exists for the file's mime type.
    private boolean mHideExtension;

    // Picasso keeps only a weak reference to a Target, so these fields keep each pending load
    // alive and let a later call cancel it.
    private Target mWebIconTarget = null;
    private Target mFaviconTarget = null;
    private Target mTileTarget = null;

    // Transformation applied to every preview loaded by showPreview.
    private final ImageUtils.RoundedTileConfig roundedTileConfig = new ImageUtils.RoundedTileConfig(0);
    private ProgressBar mProgressBar;
    // True while the user edits the label. It blocks thumbnail updates and drags, and decides
    // whether a tap ends the edit.
    private boolean mIsEditingLabel;

    public TileView(Context context) {
        super(context);
        init();
    }

    public TileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    // Returns a new UUID with the same bits, so a value the caller already holds keeps the old
    // identity even after regenerateUuid.
    @Override
    public UUID getUuid() {
        return new UUID(mUuid.getMostSignificantBits(), mUuid.getLeastSignificantBits());
    }

    @Override
    public void regenerateUuid() {
        mUuid = UUID.randomUUID();
    }

    // Shared by all three constructors. Inflates the tile layout into this view, reads dimensions
    // and colors, looks up the children, and installs the long-click, key and edit-icon listeners.
    private void init() {
        // The children must exist before the findViewById calls below.
        inflate(getContext(), R.layout.tile, this);

        containerMarginLeft = (int) getResources().getDimension(R.dimen.tile_container_left_margin);
        labelPadding = (int) getResources().getDimension(R.dimen.tile_label_padding);
        mSelectionBorderWidth = getResources().getDimensionPixelSize(R.dimen.tile_selected_board_width);
        webIconMargin = getResources().getDimensionPixelSize(R.dimen.web_app_icon_margin);

        colorBlackOpacity30 = ContextCompat.getColor(getContext(), R.color.black_30_opacity);
        colorBlackOpacity80 = ContextCompat.getColor(getContext(), R.color.black_85_opacity);

        tileWidth = getResources().getDimensionPixelSize(R.dimen.large_tile_thumbnail_width);
        tileHeight = getResources().getDimensionPixelSize(R.dimen.tile_thumbnail_height);

        mLabel = findViewById(R.id.label);

        mThumbnail = findViewById(R.id.thumbnail);
        mWebIcon = findViewById(R.id.webIcon);
        mWebIconShadow = findViewById(R.id.webIconShadow);
        // Darkens the shadow copy of the web icon with a fixed multiply filter, so the same bitmap
        // can serve as both icon and shadow.
        mWebIconShadow.setColorFilter(0x3D000000, PorterDuff.Mode.MULTIPLY);
        mAddNewIcon = findViewById(R.id.addNewIcon);
        mFavorite = findViewById(R.id.favoriteIcon);
        mEdit = findViewById(R.id.editIcon);
        mDelete = findViewById(R.id.deleteIcon);
        mSelectedBorder = findViewById(R.id.selectedBorder);
        mWhiteBorder = findViewById(R.id.whiteBorder);
        mThumbnailContainer = findViewById(R.id.thumbnail_container);
        mCursorIndicator = findViewById(R.id.tile_cursor);
        mAddWebApp = findViewById(R.id.addWebAppIcon);
        darkForeground = findViewById(R.id.darkForeground);
        mFavicon = findViewById(R.id.labelFavicon);

        mProgressBar = findViewById(R.id.progressBar);
        mAppTileWarning = findViewById(R.id.appTileWarning);

        mBadgeBackground = findViewById(R.id.badgeBackground);
        mBadge = findViewById(R.id.badge);

        mTileLongClickListener = new TileLongClickListener();
        // One listener instance serves both children and tells them apart only by their type.
        mThumbnailContainer.setOnLongClickListener(mTileLongClickListener);
        mLabel.setOnLongClickListener(mTileLongClickListener);

        // The cursor stays hidden until editing starts in dispatchTouchEvent or startEditingLabel.
        mLabel.setCursorVisible(false);
        // Enter ends label editing with the same steps as a tap outside the label in
        // dispatchTouchEvent. It hides the keyboard, trims the text, disables label touch, clears
        // the flag and cursor, notifies the callback, and then resets the text after a short
        // delay.
        mLabel.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                Utils.hideShowKeyboard(false, mLabel);
                trimLabelText();
                mPresenter.setCanTouchLabelToEdit(false);
                mIsEditingLabel = false;
                mLabel.setCursorVisible(false);

                if (mClickCallback != null)
                    mClickCallback.onEditingLabel(false);

                scrollLabelTextToTop();

                return true;
            }
            return false;
        });
        // Captured right after inflation, before setTileSize can replace the web icon's params.
        mDefaultWebIconLP = (LayoutParams) mWebIcon.getLayoutParams();

        // Handles clicks delivered to the edit icon itself. dispatchTouchEvent can also call
        // onEditIconClick on ACTION_UP.
        mEdit.setOnClickListener(v -> onEditIconClick());
    }

    // Returns a reused tile to a neutral state. Clears the drag flag, hides every overlay icon,
    // restores alpha and filters, cancels and clears the preview, and gives the view a new UUID.
    public void resetView() {
        mDragGestureEnabled = false;

        mWebIcon.setVisibility(INVISIBLE);
        mLabel.setVisibility(VISIBLE);
        mWebIconShadow.setVisibility(INVISIBLE);
        mAddNewIcon.setVisibility(INVISIBLE);
        mFavorite.setVisibility(INVISIBLE);
        mDelete.setVisibility(INVISIBLE);
        mSelectedBorder.setVisibility(INVISIBLE);
        mWhiteBorder.setVisibility(INVISIBLE);
        mCursorIndicator.setVisibility(INVISIBLE);
        mAddWebApp.setVisibility(INVISIBLE);
        mEdit.setVisibility(INVISIBLE);
        mBadgeBackground.setVisibility(INVISIBLE);
        mBadge.setVisibility(INVISIBLE);
        mThumbnail.setAlpha(1f);
        mFavicon.setAlpha(1f);
        mThumbnail.invalidate();
        // Removes any tint left by the colored setThumbnailForWebIcon overload.
        mThumbnail.clearColorFilter();
        mThumbnailContainer.setForeground(null);
        mThumbnail.setImageDrawable(null);
        // A new UUID marks the view as showing new content.
        regenerateUuid();
        clearPreview();
        mHideExtension = false;
    }

    @Override
    public void applyFilterInputs() {
        mLabel.setFilters(Utils.filterInputList());
    }

    // set different size of views according to tile sizes.
    @Override
    public void setTileSize(SectionLayoutView.SectionViewType type) {
        // SMALL gets the small dimensions. Every other type gets the large ones, plus a web icon
        // margin built on the inflated params.
        if (type == SectionLayoutView.SectionViewType.SMALL) {
            int thumbnailWidth = (int) getResources().getDimension(R.dimen.small_tile_thumbnail_width);
            int tileWidth = (int) getResources().getDimension(R.dimen.small_tile_container_width);

            mThumbnail.getLayoutParams().width = thumbnailWidth;
            mThumbnailContainer.getLayoutParams().width = tileWidth;
            mSelectedBorder.getLayoutParams().width = tileWidth;
            mWhiteBorder.getLayoutParams().width = tileWidth;
            mLabel.getLayoutParams().width = thumbnailWidth;
            mProgressBar.getLayoutParams().width = thumbnailWidth;
            // Restores the inflated params, undoing the margins a previous large layout set.
            mWebIcon.setLayoutParams(mDefaultWebIconLP);
        } else {
            int thumbnailWidth = (int) getResources().getDimension(R.dimen.large_tile_thumbnail_width);
            int tileWidth = (int) getResources().getDimension(R.dimen.large_tile_container_width);

            mThumbnail.getLayoutParams().width = thumbnailWidth;
            mThumbnailContainer.getLayoutParams().width = tileWidth;
            mSelectedBorder.getLayoutParams().width = tileWidth;
            mWhiteBorder.getLayoutParams().width = tileWidth;
            mLabel.getLayoutParams().width = thumbnailWidth;
            mProgressBar.getLayoutParams().width = thumbnailWidth;

            // Works on a copy, so mDefaultWebIconLP keeps its original margins for later small
            // layouts.
            LayoutParams layoutParams = new LayoutParams(mDefaultWebIconLP);
            int leftMargin = getResources().getDimensionPixelSize(R.dimen.app_large_tile_left_margin);
            layoutParams.setMargins(leftMargin, webIconMargin, 0, 0);
            mWebIcon.setLayoutParams(layoutParams);
        }
    }

    // Stores the presenter and calls refreshView, which lets the presenter push its state into
    // this view. A null presenter is stored, but nothing is refreshed.
    public void setPresenter(TileContract.Presenter presenter) {
        mPresenter = presenter;

        if (mPresenter != null) {
            // Folders never show an extension, so any extension left from earlier content is
            // dropped.
            if (mPresenter.getTileType() == TileModel.TileType.FOLDER) {
                mFileExtension = "";
            }
            mPresenter.refreshView();
        }
    }

    public TileContract.Presenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void setClickCallback(TileClickCallback tileClickCallback) {
        mClickCallback = tileClickCallback;
    }

    @Override
    public void showDarkForeground(boolean show) {
        darkForeground.setVisibility(show ? VISIBLE : GONE);
    }

    // Passing true dims the whole tile to OPACITY_20, and false restores full opacity.
    // Clickability is not changed here.
    @Override
    public void disableButtonWithAbilityToClick(boolean ableToNavigate) {
        if (ableToNavigate) {
            setAlpha(OPACITY_20);
        } else {
            setAlpha(OPACITY_100);
        }
    }

    public void setOnDragDropListener(OnDragDropListener dragdropListener) {
        mOnDragDropListener = dragdropListener;
    }

    // Redraws only on transitions that add or remove the EDIT_INACTIVE shade, or that move an
    // add-new tile between NORMAL and EDIT. For example, NORMAL to EDIT on a regular tile does not
    // invalidate.
    @Override
    public void setMode(TilePresenter.TileMode mode, TilePresenter.TileMode oldMode) {
        // The ripple container gets the mode even without a presenter, before the early return.
        mThumbnailContainer.setMode(mode);

        if (mPresenter == null) {
            return;
        }

        mThumbnailContainer.resetRipple();

        if (mode == TilePresenter.TileMode.EDIT_INACTIVE
                || (mode == TilePresenter.TileMode.EDIT && mPresenter.isAddNew())
                || (mode == TilePresenter.TileMode.EDIT && oldMode == TilePresenter.TileMode.EDIT_INACTIVE)
                || (mode == TilePresenter.TileMode.NORMAL && oldMode == TilePresenter.TileMode.EDIT_INACTIVE)
                || (mode == TilePresenter.TileMode.NORMAL && oldMode == TilePresenter.TileMode.EDIT
                        && mPresenter.isAddNew())) {
            invalidate(); //just invoke onDraw()
        }
    }

    // Needs a presenter, since the mode is read from it.
    public TilePresenter.TileMode getMode() {
        return mPresenter.getMode();
    }

    // In EDIT_INACTIVE mode we grey out the thumnail only while label text stays fully colored.
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children draw first, so the shade lands on top of them. It uses the thumbnail's
        // bounds shifted right by containerMarginLeft. Empty tiles get the black_30_opacity color,
        // and others get black_85_opacity.
        super.dispatchDraw(canvas);

        if (getMode() == TilePresenter.TileMode.EDIT_INACTIVE) {
            int left = mThumbnail.getLeft() + containerMarginLeft;
            int top = mThumbnail.getTop();
            int right = mThumbnail.getRight() + containerMarginLeft;
            int bottom = mThumbnail.getBottom();

            ColorDrawable colorDrawable = new ColorDrawable(mPresenter.isEmpty() ? colorBlackOpacity30 :
                    colorBlackOpacity80);
            colorDrawable.setBounds(left, top, right, bottom);
            colorDrawable.draw(canvas);
        }
    }

    // Centered labels get equal padding on both sides, which app tiles with long labels may then
    // drop. Otherwise the text starts after the favicon's width plus the padding.
    @Override
    public void setLabel(String label, boolean showCentered) {
        if (showCentered) {
            mLabel.setGravity(Gravity.CENTER);
            mLabel.setPadding(labelPadding, 0, labelPadding, 0);
            clearPaddingForLongLabelOfAppTile(label);
        } else {
            mLabel.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            mLabel.setPadding(labelPadding + mFavicon.getLayoutParams().width, 0, labelPadding, 0);
        }

        setText(label);
    }

    // Splits off the extension when needed, records the tile's access id, and then shows the name.
    // When the extension is hidden, only the name part appears, and getLabelText rejoins the two.
    @Override
    public void setText(String label) {
        TileModel tileModel = mPresenter != null ? mPresenter.getTileModel() : null;
        if (needToHideExtension(label, tileModel)) {
            mFileExtension = FileUtils.getFileExtension(label);
            label = FileUtils.getFileNameWithoutExtension(label);
        } else {
            mFileExtension = "";
        }

        setAccessID(tileModel.getTileId());
        mLabel.setText(label);
    }

    // True when an app icon was found for the file's type, or when FileUtils decides so from the
    // label and the model.
    private boolean needToHideExtension(String label, TileModel tileModel) {
        return mHideExtension || FileUtils.needToHideExtension(label, tileModel);
    }

    // Setting empty thumbnail directly instead of through Picasso load operation.
    @Override
    public void setThumbnailForEmptyTile() {
        mThumbnail.setImageResource(R.drawable.empty_rectangle);
    }

    // -1 means the caller has no icon, so default_file is used.
    @Override
    public void setThumbnailForInputApp(Bitmap snapshot, int defaultIconResId) {
        int defaultIcon = defaultIconResId == -1 ? R.drawable.default_file : defaultIconResId;
        setThumbnailOrDefault(snapshot, defaultIcon);
    }

    @Override
    public void setThumbnailForWebPage(Bitmap snapshot, int defaultIconResId) {
        int defaultIcon = defaultIconResId == -1 ? R.drawable.default_web : defaultIconResId;
        setThumbnailOrDefault(snapshot, defaultIcon);
    }

    // Shows a white card while the favicon loads, then shows the favicon as a web icon. An empty
    // URL or a failed load shows the default web icon.
    @Override
    public void setThumbnailForWebPage(String faviconURL) {
        mThumbnail.setImageResource(R.drawable.white_80_rectangle);
        if (TextUtils.isEmpty(faviconURL)) {
            setThumbnailForWebIcon(null);
            return;
        }

        // Cancels any favicon load still in flight for this view. setTileFavicon(String, int) also
        // uses this target.
        if (mFaviconTarget != null) {
            Picasso.get().cancelRequest(mFaviconTarget);
            mFaviconTarget = null;
        }

        if (mFaviconTarget == null) {
            mFaviconTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap resultBitmap, Picasso.LoadedFrom from) {
                    setThumbnailForWebIcon(resultBitmap);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    setThumbnailForWebIcon(null);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    // do nothing
                }
            };
        }

        // The load only scales down, so a favicon smaller than the icon size keeps its own size.
        int webAppIconSize = getResources().getDimensionPixelSize(R.dimen.web_app_icon_size);
        Picasso.get().load(faviconURL)
                .resize(webAppIconSize , webAppIconSize)
                .onlyScaleDown()
                .into(mFaviconTarget);
    }

    // Shows the given bitmap, or falls back to the default resource when there is none.
    private void setThumbnailOrDefault(Bitmap loadedBitmap, int defResourceId) {
        // Thumbnails that arrive while the label is being edited are dropped, so the view doesn't
        // change under the user.
        if (mIsEditingLabel) {
            return;
        }

        if (loadedBitmap != null) {
            // Bitmaps at or above MAX_BITMAP_SIZE are not drawn, and the default web icon is shown
            // instead.
            if (loadedBitmap.getByteCount() < MAX_BITMAP_SIZE) {
                mThumbnail.setImageBitmap(loadedBitmap);
            } else {
                // Too big bitmap
                Log.d(TAG, "setThumbnailOrDefault: bitmap is bigger than 100 Mb");
                setThumbnailForWebIcon(null);
            }
        } else {
            // A missing web page snapshot shows the web icon layout instead of a full-size image.
            if (defResourceId == R.drawable.default_web) {
                setThumbnailForWebIcon(null);
            } else
                mThumbnail.setImageResource(defResourceId);
        }
    }

    // Loads the web icon from the url into the web icon target.
    @Override
    public void setThumbnailForWebIconUrl(String previewUrl) {
        // Shows the spinner at once. The target's callbacks later replace it with the loaded icon
        // or the default one.
        showLoadingForWebIcon();

        // Unlike the favicon target, this one is created once and reused for every load.
        if (mWebIconTarget == null) {
            mWebIconTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap loadedBm, Picasso.LoadedFrom from) {
                    // The presenter is told of every outcome, with null on failure, so it can
                    // react to the loaded icon.
                    setThumbnailForWebIcon(loadedBm);
                    // Inform presenter when the web icon is loaded.
                    if (mPresenter != null) {
                        mPresenter.onAsyncBitmapLoaded(loadedBm);
                    }
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    setThumbnailForWebIcon(null);
                    if (mPresenter != null) {
                        mPresenter.onAsyncBitmapLoaded(null);
                    }
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    showLoadingForWebIcon();
                }
            };
        }

        int webAppIconSize = getResources().getDimensionPixelSize(R.dimen.web_app_icon_size);
        Picasso.get().load(previewUrl)
                .resize(webAppIconSize , webAppIconSize)
                .onlyScaleDown()
                .into(mWebIconTarget);
    }

    private void showLoadingForWebIcon() {
        mThumbnail.setImageResource(R.drawable.white_80_rectangle);
        mWebIcon.setVisibility(INVISIBLE);
        mWebIconShadow.setVisibility(INVISIBLE);

        setProgressSpinnerVisibility(true);
    }

    @Override
    public void setThumbnailForWebIcon(Bitmap bitmap) {
        setThumbnailForWebHelper(bitmap, true);
    }

    // Common path for web icons: white card, spinner off, icon shown. withShadow decides whether
    // the darkened copy is shown too. A null bitmap uses default_web for both.
    private void setThumbnailForWebHelper(Bitmap bitmap, boolean withShadow) {
        mThumbnail.setImageResource(R.drawable.white_80_rectangle);
        setProgressSpinnerVisibility(false);

        mWebIcon.setVisibility(VISIBLE);
        mWebIconShadow.setVisibility(withShadow ? VISIBLE : INVISIBLE);

        if (bitmap!= null) {
            mWebIcon.setImageBitmap(bitmap);

            if (withShadow) {
                mWebIconShadow.setImageBitmap(bitmap);
            }
        }
        else {
            mWebIcon.setImageResource(R.drawable.default_web);

            if (withShadow) {
                mWebIconShadow.setImageResource(R.drawable.default_web);
            }
        }
    }

    // Shows the icon without a shadow and tints the white card with webIconColor through a
    // multiply filter. resetView clears the filter.
    @Override
    public void setThumbnailForWebIcon(Bitmap bitmap, int webIconColor) {
        setThumbnailForWebHelper(bitmap, false);

        // Set a colored rectangle behind the icon.
        mThumbnail.setColorFilter(webIconColor, PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public void setThumbnailForAppIcon(Bitmap bm, int foregroundColor) {
        setSmallIconVisibilityAndColor(foregroundColor);
        mWebIconShadow.setImageBitmap(bm);
        mWebIcon.setImageBitmap(bm);
    }

    @Override
    public void setThumbnailForAppIcon(int drawableRes, int foregroundColor) {
        setSmallIconVisibilityAndColor(foregroundColor);
        mWebIconShadow.setImageResource(drawableRes);
        mWebIcon.setImageResource(drawableRes);
    }

    // The solid foregroundColor replaces the thumbnail and serves as the background for the small
    // centered app icon and its shadow.
    private void setSmallIconVisibilityAndColor(int foregroundColor) {
        mThumbnail.setImageDrawable(new ColorDrawable(foregroundColor));
        mWebIconShadow.setVisibility(VISIBLE);
        mWebIcon.setVisibility(VISIBLE);
    }

    // Hides the small icon and shadow and draws the bitmap across the whole thumbnail. A null or
    // too-large bitmap shows ic_empty_tile.
    @Override
    public void setThumbnailForLargeAppIcon(Bitmap bm) {
        mWebIconShadow.setVisibility(INVISIBLE);
        mWebIconShadow.setImageBitmap(null);

        mWebIcon.setVisibility(INVISIBLE);
        mWebIcon.setImageBitmap(null);

        if (bm != null && bm.getByteCount() < MAX_BITMAP_SIZE) {
            mThumbnail.setImageBitmap(bm);
        } else {
            Log.d(TAG, "setThumbnailForLargeAppIcon: bitmap is bigger than 100 Mb");
            mThumbnail.setImageResource(R.drawable.ic_empty_tile);
        }
    }

    // Shows the add icon on a purple background. A non-null bitmap wins over the resource, and a
    // zero resource with a null bitmap leaves the icon empty.
    @Override
    public void setThumbnailForAddNewIcon(Bitmap bitmap, int drawableRes) {
        mThumbnail.setImageResource(R.drawable.empty_purple_bg);
        mAddNewIcon.setVisibility(VISIBLE);
        if (bitmap != null || drawableRes == 0) {
            mAddNewIcon.setImageBitmap(bitmap);
        } else {
            mAddNewIcon.setImageResource(drawableRes);
        }
    }

    // Returns the current thumbnail bitmap only when the drawable is a BitmapDrawable. Thumbnails
    // set from colors or other drawables give null.
    @Override
    public Bitmap getNBPreviewImage() {
        Drawable drawable = mThumbnail.getDrawable();
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return null;
    }

    @Override
    public void showFavoriteIcon(boolean isFavoriteEnable) {
        mFavorite.setVisibility(VISIBLE);
        mFavorite.setImageResource(isFavoriteEnable ? R.drawable.fill_star : R.drawable.empty_star);
    }

    // CHECK and DOWNLOAD each pick their own drawable, and every other button type gets the add
    // drawable.
    @Override
    public void showAddWebAppIcon(ShowButtonType showButtonType) {
        int iconResId;
        switch (showButtonType) {
            case CHECK:
                iconResId = R.drawable.web_app_check;
                break;
            case DOWNLOAD:
                iconResId = R.drawable.ic_download;
                break;
            default:
                iconResId = R.drawable.web_app_add;
                break;
        }
        mAddWebApp.setImageDrawable(ContextCompat.getDrawable(getContext(), iconResId));
        mAddWebApp.setVisibility(VISIBLE);
    }

    @Override
    public void hideAddWebAppIcon() {
        // Uses GONE, while most icons here use INVISIBLE. The hit tests require VISIBLE, so either
        // way the icon stops taking touches.
        mAddWebApp.setVisibility(GONE);
    }

    @Override
    public void hideFavoriteIcon() {
        mFavorite.setVisibility(INVISIBLE);
    }

    @Override
    public void showEditIcon() {
        mEdit.setVisibility(VISIBLE);
    }

    @Override
    public void showProgress(boolean isLoadingForShowdoste) {
        mProgressBar.setVisibility(isLoadingForShowdoste ? VISIBLE : GONE);
    }

    @Override
    public void hideEditIcon() {
        mEdit.setVisibility(INVISIBLE);
    }

    @Override
    public void showDeleteIcon() {
        mDelete.setVisibility(VISIBLE);
    }

    @Override
    public void hideDeleteIcon() {
        mDelete.setVisibility(INVISIBLE);
    }

    @Override
    public void showSelectedBorder() {
        mSelectedBorder.setVisibility(VISIBLE);
    }

    @Override
    public void hideSelectedBorder() {
        mSelectedBorder.setVisibility(INVISIBLE);
    }

    @Override
    public void setSelectedBorderOpacity(float opacity) {
        mSelectedBorder.setAlpha(opacity);
    }

    @Override
    public void hideLabel() {
        mLabel.setVisibility(INVISIBLE);
    }

    @Override
    public void enableRippleEffect(boolean enable) {
        mThumbnailContainer.enableRippleEffect(enable);
    }

    @Override
    public void enableShadow(boolean enable) {
        mThumbnailContainer.enableShadow(enable);
    }

    // Passing true lays tile_normal_shade over the container, and false removes any foreground.
    @Override
    public void enableNormalShade(boolean enable) {
        mThumbnailContainer.setForeground(enable ? getResources().getDrawable(R.drawable.tile_normal_shade) : null);
    }

    // Each call with true installs a new TileDragListener bound to the current drag-drop listener.
    // Passing false only clears the flag that the long-click listener checks.
    @Override
    public void enableDragGesture(boolean enable) {
        mDragGestureEnabled = enable;
        if (enable) {
            setOnDragListener(new TileDragListener(mOnDragDropListener));
        }
    }

    @Override
    public RectF getViewToHighlight() {
        return Utils.getRectFromView(mThumbnailContainer);
    }

    @Override
    public void setProgressSpinnerVisibility(boolean visible) {
        // The spinner is looked up on every call, because no field holds it.
        findViewById(R.id.webIconProgress).setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void showFolderThumbnail() {
        showFolderThumbnail(R.drawable.folder);
    }

    @Override
    public void showFolderThumbnail(int resourceId) {
        mThumbnail.setImageResource(resourceId);
        mThumbnailContainer.setForeground(null);
    }

    // Cancels the pending preview and empties the thumbnail's image and background, which also
    // undoes the white background that onPrepareLoad may have set.
    @Override
    public void clearPreview() {
        if (mTileTarget != null)
            Picasso.get().cancelRequest(mTileTarget);

        mThumbnail.setImageResource(0);
        mThumbnail.setImageBitmap(null);
        mThumbnail.setImageDrawable(null);
        mThumbnail.setBackgroundColor(0);
    }

    // Loads the preview image into the thumbnail.
    @Override
    public void showPreview(String previewUri, boolean noCache) {
        // Cancelling and clearing first means an older, slower load can't overwrite the newer
        // preview.
        if (mTileTarget != null)
            Picasso.get().cancelRequest(mTileTarget);

        clearPreview();

        if (previewUri == null) {
            mThumbnail.setImageResource(R.drawable.ic_empty_tile);
        } else {
            // Creates a new Target on each call and keeps it in mTileTarget, so the next call or
            // clearPreview can cancel it.
            mTileTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    if (bitmap.getByteCount() < MAX_BITMAP_SIZE) {
                        mThumbnail.setImageBitmap(bitmap);
                    } else {
                        // Too big bitmap
                        Log.d(TAG, "Picasso onBitmapLoaded: bitmap is bigger than 100 Mb");
                        mThumbnail.setImageDrawable(getResources().getDrawable(R.drawable.ic_empty_tile));
                    }
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    // Receives the error drawable configured below, ic_empty_tile.
                    mThumbnail.setImageDrawable(errorDrawable);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    // A white background shows behind the image while it loads. clearPreview
                    // resets it.
                    mThumbnail.setBackgroundColor(Color.WHITE);
                }
            };

            // The preview is resized to the tile size, only ever scaled down, center-cropped, and
            // then passed through roundedTileConfig.
            RequestCreator requestCreator = Picasso.get()
                    .load(previewUri)
                    .resize(tileWidth, tileHeight)
                    .error(R.drawable.ic_empty_tile)
                    .onlyScaleDown()
                    .centerCrop(Gravity.FILL)
                    .transform(roundedTileConfig);

            // noCache makes Picasso skip its memory cache for this load, so an image cached
            // earlier for the same URI isn't reused.
            if (noCache) {
                requestCreator.memoryPolicy(MemoryPolicy.NO_CACHE);
            }

            requestCreator.into(mTileTarget);
        }
    }

    // tileWidth is read in init, so the fallback matters only if that resource resolved to zero.
    @Override
    public int getPreviewWidth() {
        return tileWidth != 0 ? tileWidth : getResources().getDimensionPixelSize(R.dimen.large_tile_thumbnail_width);
    }

    @Override
    public int getPreviewHeight() {
        return tileHeight != 0 ? tileHeight : getResources().getDimensionPixelSize(R.dimen.tile_thumbnail_height);
    }

    // True only for local content whose upload is pending or in progress. Remote content, or a
    // missing model, gives false.
    private boolean isUploadingToCloud() {
        if (mPresenter == null) return false;

        TileModel model = mPresenter.getTileModel();
        TileModel.ContentServicesState contentServicesState = model != null ? model.getContentServicesState() : null;
        return FileUtils.isLocalFile(mPresenter.getContentUri()) &&
                (contentServicesState == TileModel.ContentServicesState.UPLOAD_IN_PROGRESS
                        || contentServicesState == TileModel.ContentServicesState.UPLOAD_PENDING);
    }

    // Handles touches on the tile's icons and label before passing the event on.
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Coordinates are relative to this view, matching the child bounds used in the hit tests
        // below.
        int x = Math.round(event.getX()), y = Math.round(event.getY());
        int childCount = getChildCount();

        if (action == MotionEvent.ACTION_DOWN) {
            // A touch on the bottom band of a visible selection border is swallowed on both down
            // and up. It neither clicks the tile nor reaches the children.
            if (hitSelectionBorder(event.getRawX(), event.getRawY())) {
                return true;
            }

            mLongClicked = false;
            mLabelTouched = false;
            // An earlier gesture that began on an icon switched the ripple off, so it is turned
            // back on before the new hit test.
            if (mFavoriteIconTouched || mDeleteIconTouched || mEditTileButtonTouched || mAddWebAppIconTouched) {
                mThumbnailContainer.enableRippleEffect(true);
            }
            mFavoriteIconTouched = false;
            mDeleteIconTouched = false;
            mEditTileButtonTouched = false;
            mAddWebAppIconTouched = false;

            // Children are tested in child order, and the first icon hit wins. The favorite,
            // delete, edit and add-web-app checks also need the icon to be VISIBLE.
            for (int i = 0; i < childCount; i++) {
                View childView = getChildAt(i);

                if (childView == null)
                    continue;

                if (x > childView.getLeft() - TOUCH_TOLERANCE && x < childView.getRight() + TOUCH_TOLERANCE &&
                        y > childView.getTop() - TOUCH_TOLERANCE && y < childView.getBottom() + TOUCH_TOLERANCE) {
                    if (hitFavoriteIconView(childView)) {
                        mThumbnailContainer.enableRippleEffect(false);
                        mFavoriteIconTouched = true;
                        break;
                    }

                    if (hitDeleteIconView(childView)) {
                        mThumbnailContainer.enableRippleEffect(false);
                        mDeleteIconTouched = true;
                        break;
                    }

                    if (hitEditIconView(childView)) {
                        mThumbnailContainer.enableRippleEffect(false);
                        mEditTileButtonTouched = true;
                        break;
                    }

                    if (hitAddWebAppIconView(childView)) {
                        mThumbnailContainer.enableRippleEffect(false);
                        mAddWebAppIconTouched = true;
                        break;
                    }

                    // hitLabelView also requires the raw Y to lie below the label's top edge.
                    if (hitLabelView(childView, event.getRawY())) {
                        TileContract.Presenter presenter = getPresenter();

                        if (presenter != null) {
                            // Editing needs a path, an unlocked file and a clickable label.
                            // Otherwise the down event is consumed here and never reaches the
                            // children.
                            boolean canEditLabel = presenter.getPath() != null
                                            && !FileUtils.isFileLocked(presenter.getPath())
                                            && mLabel.isClickable();

                            if (!canEditLabel) {
                                return true;
                            }

                            mLabelTouched = true;
                            break;
                        }
                    }
                }
            }
        } else if (action == MotionEvent.ACTION_UP) {
            // On ACTION_UP, the flags recorded at ACTION_DOWN choose the action, while the same
            // hit tests run again on the release point.
            if (hitSelectionBorder(event.getRawX(), event.getRawY())) {
                return true;
            }

            for (int i = 0; i < childCount; i++) {
                View childView = getChildAt(i);

                if (childView == null)
                    continue;

                if (x > childView.getLeft() - TOUCH_TOLERANCE && x < childView.getRight() + TOUCH_TOLERANCE &&
                        y > childView.getTop() - TOUCH_TOLERANCE && y < childView.getBottom() + TOUCH_TOLERANCE) {
                    // After a long press in NORMAL mode, releasing on the star opens the tile
                    // instead of toggling the favorite.
                    if (hitFavoriteIconView(childView)) {
                        if (!mLongClicked) {
                            onFavoriteIconClick();
                        } else {
                            onTileClick();
                        }

                        mFavoriteIconTouched = false;
                        mThumbnailContainer.enableRippleEffect(true);
                        break;
                    }

                    // Delete and add-web-app clicks are posted, so their callbacks run after this
                    // touch dispatch finishes.
                    if (hitDeleteIconView(childView)) {
                        onDeleteIconClick();
                        mDeleteIconTouched = false;
                        mThumbnailContainer.enableRippleEffect(true);
                        break;
                    }

                    if (hitAddWebAppIconView(childView)) {
                        onAddWebAppClick();
                        mAddWebAppIconTouched = false;
                        mThumbnailContainer.enableRippleEffect(true);
                        break;
                    }

                    // A long press suppresses the edit click. The favorite flag is cleared here as
                    // well.
                    if (hitEditIconView(childView)) {
                        if (!mLongClicked) {
                            onEditIconClick();
                        }

                        mFavoriteIconTouched = false;
                        mEditTileButtonTouched = false;
                        mThumbnailContainer.enableRippleEffect(true);
                        break;
                    }

                    // A tap on the label starts editing only when ACTION_DOWN also hit an editable
                    // label.
                    if (hitLabelView(childView, event.getRawY()) && mLabelTouched) {
                        mIsEditingLabel = true;
                        mLabel.setCursorVisible(true);

                        if (mClickCallback != null)
                            mClickCallback.onEditingLabel(true);
                    } else if (getMode() != TilePresenter.TileMode.EDIT_INACTIVE && !mFavoriteIconTouched
                            && !mDeleteIconTouched && !mEditTileButtonTouched && !mAddWebAppIconTouched
                            && !mLabelTouched) {
                        // A tap elsewhere during editing ends the edit instead of opening the
                        // tile, using the same steps as the Enter key.
                        if (mIsEditingLabel) {
                            Utils.hideShowKeyboard(false, mLabel);
                            trimLabelText();
                            mPresenter.setCanTouchLabelToEdit(false);
                            mIsEditingLabel = false;
                            mLabel.setCursorVisible(false);

                            if (mClickCallback != null)
                                mClickCallback.onEditingLabel(false);

                            scrollLabelTextToTop();
                        } else if (mPresenter.isEmpty()) {
                            // Empty tiles go through the inactive path, which requires the tile to
                            // be enabled.
                            onInactiveTileClick();
                        } else  {
                            onTileClick();
                        }
                        break;
                    }

                    // In EDIT_INACTIVE, the event goes to the children first. The tile then
                    // reports an inactive click and returns the children's result.
                    if (getMode() == TilePresenter.TileMode.EDIT_INACTIVE) {
                        boolean result = super.dispatchTouchEvent(event);
                        onInactiveTileClick();
                        mLongClicked = false;
                        return result;
                    }
                }
            }

            // Cleared so the next gesture starts without any long-press state.
            mLongClicked = false;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void addTileToRecent() {
        if (mClickCallback != null)
            mClickCallback.onShortcutAddedToRecents(this);
    }

    @Override
    public void showCursorIndicator(boolean isShown) {
        // we use Folder icon view(mSelectedBorderView) as the indicator of a valid drop target
        if (mPresenter.getTileType() == TileModel.TileType.FOLDER
                && (mPresenter.getSectionId() != DatabaseInitializer.FAVORITES_SECTION_ID)) {
            // While shown, the drop border replaces the border's background. Hiding it puts back
            // tile_selected_border, so a later selection looks normal.
            if (isShown) {
                Drawable dropCursor = ContextCompat.getDrawable(getContext(),
                        R.drawable.tile_drop_border);
                mSelectedBorder.setBackground(dropCursor);

                showSelectedBorder();
            } else {
                Drawable dropCursor = ContextCompat.getDrawable(getContext(),
                        R.drawable.tile_selected_border);
                mSelectedBorder.setBackground(dropCursor);

                hideSelectedBorder();
            }
        } else {
            // Other tile types, and folders in the favorites section, use the separate cursor
            // view.
            mCursorIndicator.setVisibility(isShown ? VISIBLE : INVISIBLE);
        }
    }

    // Drop-only tiles lose the ripple but keep their alpha. Otherwise, enabled restores full alpha
    // and the ripple, and disabled dims the tile to OPACITY_20.
    @Override
    public void setTileEnabled(boolean enabled, boolean isEnabledForDropOnly) {
        if (isEnabledForDropOnly) {
            enableRippleEffect(false);
        } else {
            enableRippleEffect(enabled);
            setAlpha(enabled ? 1.0f : OPACITY_20);
        }
    }

    // Ending an active edit calls onFinishEditingLabel in both branches, trimming first only when
    // clickability really changes. The label's focus and click flags are changed only when they
    // differ from enabled.
    @Override
    public void setCanTouchLabelToEdit(boolean enabled) {
        // True only when editing is in progress and touching the label is being disabled.
        boolean notifyToEndEditing = mIsEditingLabel && !enabled;

        if (mLabel.isClickable() == enabled) {
            if (notifyToEndEditing && mClickCallback != null) {
                mClickCallback.onFinishEditingLabel(this);
            }

            return;
        }

        if (notifyToEndEditing && mClickCallback != null) {
            trimLabelText();
            mClickCallback.onFinishEditingLabel(this);
        }

        mLabel.setFocusable(enabled);
        mLabel.setFocusableInTouchMode(enabled);
        mLabel.setClickable(enabled);
    }

    @Override
    public boolean isEditingLabel() {
        return mIsEditingLabel;
    }

    // The keyboard is hidden on every call, even when editing starts. The label text is reset only
    // on a change from true to false.
    @Override
    public void setIsEditingLabel(boolean isEditing) {
        boolean finishEditing = mIsEditingLabel && !isEditing;

        // Done editing
        mIsEditingLabel = isEditing;
        mLabel.setCursorVisible(isEditing);
        Utils.hideShowKeyboard(false, mLabel);

        // Scroll to top
        if (finishEditing) {
            scrollLabelTextToTop();
        }
    }

    // Rejoins the shown name with the extension that setText split off.
    @Override
    public String getLabelText() {
        return mLabel.getText() + mFileExtension;
    }

    // The text as shown, without the extension. Returns an empty string when the label has no
    // text.
    public String getLabelTextWithoutFileExtension() {
        return mLabel.getText() != null ? mLabel.getText().toString() : "";
    }

    // Checks only the first and last characters, so setText runs only when trimming would change
    // something, and setText splits the extension again. Empty text returns early, because
    // charAt(0) would throw on it.
    public void trimLabelText() {
        String labelText = getLabelText();

        if (labelText.equals("")) {
            return;
        }

        char firstChar = labelText.charAt(0);
        char lastChar = labelText.charAt(labelText.length() - 1);
        if (Character.isWhitespace(firstChar) || Character.isWhitespace(lastChar)) {
            // Trims the full text, extension included. For example, " notes " becomes "notes".
            setText(labelText.trim());
        }
    }

    // A disabled tile still opens when it is a web app or an add-new tile. Any other disabled tile
    // ignores the click.
    private void onTileClick() {
        Log.i(TAG, "process click for a normal or edit-active tile");
        boolean unAvailableForUse = !mPresenter.isTileEnabled() && !mPresenter.isWebApp() && !mPresenter.isAddNew();
        if (mClickCallback != null && !unAvailableForUse) {
            mClickCallback.onTileClicked(this);
        }
    }

    private void onTileLongClick() {
        boolean unAvailableForUse = !mPresenter.isTileEnabled() && !mPresenter.isWebApp() && !mPresenter.isAddNew();
        if (mClickCallback != null && !unAvailableForUse) {
            mClickCallback.onTileLongClicked(this);
        }
    }

    // Unlike the other handlers, this requires the tile to be enabled, with no web-app or add-new
    // exception.
    private void onInactiveTileClick() {
        Log.i(TAG, "process click for an edit-inactive or empty tile");
        if (mClickCallback != null && mPresenter.isTileEnabled()) {
            mClickCallback.onInactiveTileClicked(this);
        }
    }

    // Same availability rule as onTileClick, but without the add-new exception.
    private void onFavoriteIconClick() {
        boolean unAvailableForUse = !mPresenter.isTileEnabled() && !mPresenter.isWebApp();
        if (mClickCallback != null && !unAvailableForUse) {
            mClickCallback.onFavoriteIconClicked(this);
        }
    }

    private void onEditIconClick() {
        if (mClickCallback != null) {
            mClickCallback.onEditIconClicked(this);
        }
    }

    // The callback is read when the posted runnable runs, so a callback cleared by cleanUp in the
    // meantime gets no call.
    private void onDeleteIconClick() {
        post(() -> {
            if (mClickCallback != null) {
                mClickCallback.onDeleteIconClicked(this);
            }
        });
    }

    private void onAddWebAppClick() {
        post(() -> {
            if (mClickCallback != null) {
                mClickCallback.onAddWebAppButtonClicked(this);
            }
        });
    }

    // Each hit helper requires both the child's id and the matching field's visibility, so a
    // hidden icon is never hit.
    private boolean hitFavoriteIconView(View childView) {
        return childView != null && childView.getId() == R.id.favoriteIcon && mFavorite.getVisibility() == VISIBLE;
    }

    private boolean hitAddWebAppIconView(View childView) {
        return childView != null && childView.getId() == R.id.addWebAppIcon && mAddWebApp.getVisibility() == VISIBLE;
    }

    private boolean hitEditIconView(View childView) {
        return childView != null && childView.getId() == R.id.editIcon && mEdit.getVisibility() == VISIBLE;
    }

    private boolean hitDeleteIconView(View childView) {
        return childView != null && childView.getId() == R.id.deleteIcon && mDelete.getVisibility() == VISIBLE;
    }

    // Also needs the raw Y to lie below the top of the rect that Utils.getRectFromView gives for
    // the label. Touches within the tolerance above that edge don't count.
    private boolean hitLabelView(View childView, float eventY) {
        boolean isTileLabel = childView != null && childView.getId() == R.id.label;
        return eventY > Utils.getRectFromView(mLabel).top && isTileLabel;
    }

    // Only the bottom band of the border, mSelectionBorderWidth high, counts. For example, with
    // the bottom at 500 and a width of 4, the band runs from 496 to 500.
    private boolean hitSelectionBorder(float eventX, float eventY) {
        boolean result = false;

        if (mSelectedBorder.getVisibility() == VISIBLE) {
            RectF bounds = Utils.getRectFromView(mSelectedBorder);
            bounds.top = bounds.bottom - mSelectionBorderWidth;
            result = bounds.contains(eventX, eventY);
        }

        return result;
    }

    // Setting the text again after INVALIDATE_DELAY_MS also reapplies the extension hiding to the
    // edited label.
    private void scrollLabelTextToTop() {
        // Delay setting the text to top
        postDelayed(() -> {
            setText(getLabelText());
            mLabel.invalidate();
        }, INVALIDATE_DELAY_MS);
    }

    // Runs in two delayed steps. After 10 ms editing is flagged and the callback is told; after
    // 350 ms the keyboard is shown, but only if a callback is still set.
    private void startEditingLabel() {
        postDelayed(() -> {
            mIsEditingLabel = true;
            mLabel.setCursorVisible(true);

            if (mClickCallback != null)
                mClickCallback.onEditingLabel(true);
        }, INVALIDATE_DELAY_MS);

        // Add a delay to allow effectively updating cursor visibility then show the keyboard
        postDelayed(() -> {
            if (mClickCallback != null) {
                Utils.showKeyboard(mLabel);
            }
        }, FORCE_SHOW_KEYBOARD_DELAY_MS);
    }

    // Runs on a later pass of the message loop. The focus listener shows the keyboard when focus
    // arrives during editing, the label becomes focusable and clickable, the long-click listener
    // runs, all text is selected, and startEditingLabel finishes the flags and keyboard.
    @Override
    public void forceEditingLabel() {
        post(() -> {
            mIsEditingLabel = true;

            // Show the keyboard once the label gains focus while still editing
            mLabel.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus && mIsEditingLabel) {
                    Utils.showKeyboardImplicitWithoutRequestFocus(mLabel);
                }
            });

            mLabel.setFocusable(true);
            mLabel.setFocusableInTouchMode(true);
            mLabel.setClickable(true);
            // Calls TileLongClickListener, which reports a tile long click for a non-empty,
            // editable tile in NORMAL mode.
            mLabel.performLongClick();
            mLabel.setCursorVisible(true);
            mLabel.selectAll();

            startEditingLabel();
        });
    }

    // Builds the drag shadow's holder from the primary tile plus up to two other selected tiles of
    // a files section, skipping the primary tile by its id. Any other kind of parent gives just
    // the primary tile.
    private TileDragShadowBuilder.TilesHolder getSelectedTiles(TileView primaryTile) {
        TileDragShadowBuilder.TilesHolder tilesHolder = new TileDragShadowBuilder.TilesHolder(primaryTile);

        ViewParent parent = primaryTile.getParent();
        if (parent instanceof FilesSectionGroupLayoutView) {
            SectionGroupLayoutContract.Presenter presenter = ((FilesSectionGroupLayoutView) parent).getPresenter();
            if (presenter instanceof FilesSectionGroupLayoutPresenter) {
                FilesSectionGroupLayoutPresenter sectionGroupLayoutPresenter = (FilesSectionGroupLayoutPresenter)presenter;

                List<TileView> selectedTiles = sectionGroupLayoutPresenter.getSelectedViews();
                // A tile dragged without being selected is marked checked first.
                if (!selectedTiles.contains(primaryTile)) {
                    sectionGroupLayoutPresenter.setTilesChecked(primaryTile);
                }

                for (TileView selectedTile : selectedTiles) {
                    if (((TilePresenter)selectedTile.getPresenter()).getTileId() == primaryTile.getPresenter().getTileId()) {
                        continue;
                    }

                    if (tilesHolder.firstTile == null) {
                        tilesHolder.firstTile = selectedTile;
                    } else if (tilesHolder.secondTile == null) {
                        tilesHolder.secondTile = selectedTile;
                        // Stops once two extra tiles are found, so further selected tiles are left
                        // out of the shadow.
                        break;
                    }
                }
            }
        }

        return tilesHolder;
    }

    // Receives drag events as section, column and tile ids. onDragStarted is called from the
    // long-click listener above.
    public interface OnDragDropListener {
        void onDragStarted(long sectionId, long tileColumnId, long tileId);

        void onDragging(boolean isValidDroppingSpot, long dropSectionId, long dropTileColumnId,
                        long draggingTileId, long draggingTileSectionId);

        void onDropCompleted(long dropSectionId, long dropTileColumnId, long draggingTileId,
                                             long draggingTileSectionId, long draggingOrigSectionId);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void setTileFavicon(Drawable bitmapDrawable, int tileBgColor) {
        mFavicon.setFaviconWithBackground(bitmapDrawable, tileBgColor);
        // A null drawable hides the favicon and centers the label.
        updateLabelAndSmallIcon(bitmapDrawable != null);
    }

    @Override
    public void setTileFavicon(Bitmap bitmap, int tileBgColor) {
        mFavicon.setFaviconWithBackground(bitmap, tileBgColor);
        updateLabelAndSmallIcon(bitmap != null);
    }

    // A null URL behaves like a null drawable. Otherwise any earlier favicon load is cancelled,
    // and the new image is downscaled to the favicon size.
    @Override
    public void setTileFavicon(String urlString, int tileBgColor) {
        if (urlString == null) {
            setTileFavicon((Drawable) null, tileBgColor);
            return;
        }

        if (mFaviconTarget != null) {
            Picasso.get().cancelRequest(mFaviconTarget);
            mFaviconTarget = null;
        }

        if (mFaviconTarget == null) {
            mFaviconTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap resultBitmap, Picasso.LoadedFrom from) {
                    mFavicon.setFaviconWithBackground(resultBitmap, tileBgColor);
                    updateLabelAndSmallIcon(true);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    // On failure, the model's favicon resource is used unless it is -1, in which
                    // case the favicon stays as it was.
                    if (mPresenter != null && mPresenter.getTileModel().getFaviconRes() != -1) {
                        mFavicon.setFaviconWithBackground(mPresenter.getTileModel().getFaviconRes(), tileBgColor);
                        updateLabelAndSmallIcon(true);
                    }
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    // do nothing
                }
            };
        }

        int faviconSize = getResources().getDimensionPixelSize(R.dimen.tile_favicon_size);
        Picasso.get().load(urlString)
                .resize(faviconSize , faviconSize)
                .onlyScaleDown()
                .into(mFaviconTarget);
    }

    @Override
    public void setTileFavicon(int resId, int tileBgColor) {
        // Both 0 and -1 mean no resource. The favicon is then hidden, but its old image is not
        // replaced.
        boolean faviconValid = resId != 0 && resId != -1;
        if (faviconValid) {
            mFavicon.setFaviconWithBackground(resId, tileBgColor);
        }
        updateLabelAndSmallIcon(faviconValid);
    }

    // Shows the favicon view with the given character as its initial.
    @Override
    public void setTileFavicon(char title) {
        updateLabelAndSmallIcon(true);
        mFavicon.setInitial(title);
    }

    // A visible favicon means left-aligned text padded past the favicon's width. A hidden favicon
    // means centered text, which long app labels may show without padding.
    private void updateLabelAndSmallIcon(boolean showSmallIcon) {
        if (showSmallIcon) {
            mFavicon.setVisibility(VISIBLE);

            mLabel.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            mLabel.setPadding(labelPadding + mFavicon.getLayoutParams().width, 0, labelPadding, 0);
        } else {
            mFavicon.setVisibility(INVISIBLE);
            // Clear the padding that was set for the favicon
            mLabel.setGravity(Gravity.CENTER);
            mLabel.setPadding(labelPadding, 0, labelPadding, 0);
            clearPaddingForLongLabelOfAppTile(getLabelText());
        }
    }

    // Only non-empty labels of app tiles are checked. Since && binds tighter than ||, the padding
    // is removed when the label is longer than 20 characters, or when it equals the app store
    // string, has no space and is longer than 13. For example, any 21-character label loses its
    // padding.
    private void clearPaddingForLongLabelOfAppTile(String label) {
        if (!TextUtils.isEmpty(label) && mPresenter != null && mPresenter.isAppType()) {
            int labelLength = label.length();
            String labelAppStore = getContext() != null ? getContext().getString(R.string.label_app_store) : "";

            if ((labelLength > MAX_CHARS_NO_PADDING_MULTI_WORDS)
                    || label.equals(labelAppStore) && !label.contains(" ")
                        && labelLength > MAX_CHARS_NO_PADDING_SINGLE_WORD) {
                mLabel.setPadding(0, 0, 0, 0); // Clearing the padding to have space on left and right side.
            }
        }
    }

    // Sets the favicon from a resource and a left-aligned label.
    private void setDefaultIcon(final int resId, final int tileBgColor, final String label) {
        setTileFavicon(resId, tileBgColor);
        setLabel(label, false);
    }

    private void setAppIcon(final Drawable drawable, final int iconFillColor, final String label) {
        setTileFavicon(drawable, iconFillColor);
        setLabel(label, false);
    }

    // Drops the click callback, so posted delete and add-web-app runnables do nothing, and cancels
    // a pending favicon load.
    public void cleanUp() {
        mClickCallback = null;
        Context context = getContext();
        if (context != null && mFaviconTarget != null) {
            PicassoHelper.get(context).cancelRequest(mFaviconTarget);
            mFaviconTarget = null;
        }
    }

    // When MimeAppManager finds an icon for the mime type, the app icon is shown and the extension
    // hidden; otherwise the default icon is shown. mHideExtension is set before the label, so
    // setText sees the new value. Without a mime type it keeps its old value, which resetView
    // clears.
    @Override
    public void showAssociatedAppIconAndLabel(
            final String mimeType,
            final int defIconResId, final int tileBgColor,
            String defLabel, String filePath) {

        if (!TextUtils.isEmpty(mimeType) && mimeAppManager != null) {
            MimeAppManager.IconData iconResData = mimeAppManager.getMimeAppIcon(getContext(), mimeType, tileBgColor, filePath);
            if (iconResData != null) {
                mHideExtension = true;
                setAppIcon(iconResData.drawable, iconResData.fillColor, defLabel);
            } else {
                mHideExtension = false;
                setDefaultIcon(defIconResId, tileBgColor, defLabel);
            }
        } else {
            setDefaultIcon(defIconResId,tileBgColor, defLabel);
        }
    }


    @Override
    public boolean fileHidingExtension() {
        return mHideExtension;
    }

    // Fades only the thumbnail and the web icons to 0.3, leaving the label and badges opaque.
    @Override
    public void setTransparentMode(boolean isTransparent)  {
        float alpha = isTransparent ? 0.3f : 1.0f;
        mThumbnail.setAlpha(alpha);
        mWebIcon.setAlpha(alpha);
        mWebIconShadow.setAlpha(alpha);
    }

    // Shows the badge for the given state and updates the thumbnail opacity.
    @Override
    public void showBadge(BadgeType badgeType) {
        // A warning dims the thumbnail. A pending upload shows the upload badge at full opacity.
        // An upload in progress dims the thumbnail and spins the badge.
        switch (badgeType) {
            case NONE:
                mBadge.setVisibility(INVISIBLE);
                mBadgeBackground.setVisibility(INVISIBLE);
                setBadgeAnimation(false);
                setTileDisabledState(false);
                break;
            case WARNING:
                setBadgeMarginsAndShow(R.dimen.badge_margin_bottom, R.drawable.tile_badge_warning);
                setBadgeAnimation(false);
                setTileDisabledState(true);
                break;
            case UPLOAD_PENDING:
                setBadgeMarginsAndShow(R.dimen.badge_upload_margin_bottom, R.drawable.tile_badge_upload);
                setBadgeAnimation(false);
                setTileDisabledState(false);
                break;
            case UPLOAD_IN_PROGRESS:
                setBadgeMarginsAndShow(R.dimen.badge_upload_margin_bottom, R.drawable.tile_badge_upload);
                setBadgeAnimation(true);
                setTileDisabledState(true);
                break;
            default:
        }
    }

    // Passing true sets the thumbnail's alpha to 0.3, and false restores full alpha.
    private void setTileDisabledState(Boolean mode) {
        mThumbnail.setAlpha(mode ? 0.3f : 1.0f);
    }

    // Keeps the right margin, zeroes the left and top margins, and sets the bottom margin from the
    // given dimension.
    private void setBadgeMarginsAndShow(int marginBottom, int resourceId) {
        RelativeLayout.LayoutParams paramsB = ((RelativeLayout.LayoutParams) mBadge.getLayoutParams());
        paramsB.setMargins(0, 0, paramsB.rightMargin, getResources().getDimensionPixelSize(marginBottom));
        mBadge.setLayoutParams(paramsB);
        mBadge.setImageResource(resourceId);
        mBadge.setVisibility(VISIBLE);
        mBadgeBackground.setVisibility(VISIBLE);
    }

    // Any running rotation is cleared first, so every non-animated badge stops spinning. The
    // animation turns from 360 to 0 degrees around the badge center every 10,000 ms, repeating
    // forever, and starts 300 ms later.
    private void setBadgeAnimation(Boolean visible) {
        mBadge.clearAnimation();
        if (visible) {
            RotateAnimation rotate = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(10000);
            rotate.setInterpolator(new LinearInterpolator());
            rotate.setRepeatCount(Animation.INFINITE);
            mBadge.setAnimation(null);
            postDelayed(() -> mBadge.startAnimation(rotate), 300);
        }
    }

    @Override
    public void showThumbnail(int drawableId) {
        // Only apply a valid drawable resource.
        if (drawableId != 0 && drawableId != -1) {
            // Also removes the container's foreground, so no shade covers the new image.
            mThumbnail.setImageResource(drawableId);
            mThumbnailContainer.setForeground(null);
        }
    }

    @Override
    public void showWhiteBorder(boolean show) {
        mWhiteBorder.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void showFaviconShade(boolean show) {
        mFavicon.showShade(show);
    }

    @Override
    public void showAppTileWarning(boolean warning) {
        if (warning) mAppTileWarning.setVisibility(VISIBLE);
        else         mAppTileWarning.setVisibility(GONE);
    }

    // Ignores 0 and -1, leaving the favicon as it was.
    @Override
    public void setFullSizeFavicon(int faviconDrawableRes) {
        final boolean faviconValid = faviconDrawableRes != 0 && faviconDrawableRes != -1;
        if (faviconValid) {
            mFavicon.setVisibility(VISIBLE);
            mFavicon.setFaviconForFullSize(faviconDrawableRes);
        }
    }

    // Maps the known tile ids to their view ids.
    private int accessID;
    // Narrows the id to int before matching. Any id other than 1, 2 or 3 gets tile_empty.
    public void setAccessID(long tileId) {
        switch ((int) tileId) {
            case WHITEBOARD_TILE_ID:
                accessID = R.id.tile_whiteboard;
                break;
            case READY_MADE_RESOURCES_TILE_ID:
                accessID = R.id.tile_ready_made_resources;
                break;
            case SHOUT_IT_OUT_TILE_ID:
                accessID = R.id.tile_shout_it_out;
                break;
            default:
                //Empty tile
                accessID = R.id.tile_empty;
                break;
        }
    }

    // Returns the id chosen by the last setText, through setAccessID.
    public int getAccessID(){
        return accessID;
    }
}
