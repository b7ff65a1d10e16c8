/*
 * Hosts the apps grid: it inflates a layout containing a SectionLayoutView and routes the tile
 * gestures from it into mode changes, database writes and requests on an outer
 * AppsSectionViewCallback. The view moves the layout between normal, edit and inactive modes, and
 * the mode changes what a click does: in normal mode a click launches, adds or warns, and in edit
 * mode it toggles selection. Editing a tile's name and URL goes through a dialog whose
 * DialogCallback is kept in mCallback, so the duplicate-error dialogs reuse it and loop back into
 * the same validation. The layout presenter, database writer and callback are injected through
 * setters after construction.
 */
package com.norletor.homescreen.apps;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.norletor.commonframework.app.State;
import com.norletor.homescreen.R;
import com.norletor.homescreen.provider.database.DatabaseWriter;
import com.norletor.homescreen.section.SectionLayoutContract;
import com.norletor.homescreen.section.SectionLayoutView;
import com.norletor.homescreen.tile.TileClickCallback;
import com.norletor.homescreen.tile.TileContract;
import com.norletor.homescreen.tile.TileModel;
import com.norletor.homescreen.tile.TilePresenter;
import com.norletor.homescreen.tile.TileView;
import com.norletor.homescreen.ui.commondialogs.DialogManager;
import com.norletor.homescreen.ui.commondialogs.callbacks.DialogCallback;
import com.norletor.homescreen.ui.commondialogs.parameters.AppEditDialogParameters;
import com.norletor.homescreen.utils.HomeScreenPreferences;

import java.util.List;

/**
 * Apps section view
 */
public class AppsSectionView extends LinearLayout {

  /**
   * Inflated child that owns the tiles and their presenter; mode queries and selection changes in
   * this class are delegated to it.
   */
  private SectionLayoutView mSectionLayoutView;
  /**
   * Outer receiver for requests this view cannot handle itself; stays null until
   * setBoardAppsSectionViewCallback, and the calls guarded by null checks are skipped until then.
   */
  private AppsSectionViewCallback mViewCallback;
  /**
   * Persists favourite and recent changes; while null, favourite clicks return before any handling
   * and recents additions are not written.
   */
  private DatabaseWriter mDatabaseWriter;
  /**
   * Dialog callback for the tile currently being edited; each startEditingTile call replaces it,
   * and it is handed to the edit dialog and to every duplicate-error dialog, so all of them report
   * to the same handler.
   */
  private DialogCallback mCallback;

  public AppsSectionView(Context context) {
    this(context, null);
  }

  public AppsSectionView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * Apps section view constructor
   *
   * @param context      Context.
   * @param attrs        Attributes.
   * @param defStyleAttr Default style attributes.
   */
  public AppsSectionView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  /**
   * Initialize board apps view.
   */
  private void init() {
    // attachToRoot is true, so this LinearLayout becomes the parent of the inflated views and
    // findViewById below can find the section layout.
    LayoutInflater.from(getContext()).inflate(R.layout.view_board_apps, this, true);

    mSectionLayoutView = (SectionLayoutView) findViewById(R.id.board_apps_section_layout);
    mSectionLayoutView.setSectionViewType(SectionLayoutView.SectionViewType.SMALL);
    // Each override decides for itself whether to call super and keep the callback's default
    // behaviour; several call it only in some branches.
    mSectionLayoutView.setTileClickCallback(new TileClickCallback() {
      @Override
      public void onTileClicked(TileView tileView) {
        TileContract.Presenter tilePresenter = tileView.getPresenter();
        TilePresenter.TileMode tileMode = tilePresenter.getMode();

        // In normal mode the branches are tried in order: an enabled add-new tile opens the add
        // flow, a disabled web app or add-new tile shows the no-internet toast, and player apps
        // and all other tiles fall through to the default click. For example, a disabled web app
        // gives isAddButton false and isInternetNeeded true, so only the toast is shown.
        if (tileMode == TilePresenter.TileMode.NORMAL) {
          boolean isAddButton = tilePresenter.isTileEnabled() && tilePresenter.isAddNew();
          boolean isInternetNeeded = !tilePresenter.isTileEnabled()
              && (tilePresenter.isWebApp() || tilePresenter.isAddNew());
          if (isAddButton) {
            startAddingNewTiles();
          } else if (isInternetNeeded) {
            showNeedInternetToast();
          } else if (tilePresenter.isPlayerApp()) {
            super.onTileClicked(tileView);
          } else {
            String appUri = tilePresenter.getAppUri();
            // Opening this one app URI also sets a flag in HomeScreenPreferences before the
            // default click runs.
            if ("cm.aptoide.pt".equals(appUri)) {
              HomeScreenPreferences.getInstance(getContext()).setAptoideOpened(true);
            }
            super.onTileClicked(tileView);
          }
        } else if (tileMode == TilePresenter.TileMode.EDIT) {
          // In edit mode, add-new and app-store tiles cannot be selected, so clicks on them are
          // swallowed.
          if (tilePresenter.isAddNew() || tilePresenter.isAppStore()) {
            return;
          }

          SectionLayoutContract.Presenter layoutPresenter = mSectionLayoutView.getPresenter();
          boolean tileSelected = tilePresenter.isSelected();
          // Toggles selection: the layout presenter receives the negation of the tile's current
          // selected state.
          layoutPresenter.selectClickedTile(tilePresenter.getTileId(), !tileSelected);
        }
      }

      @Override
      public void onTileLongClicked(TileView tileView) {
        // The default long-click handling runs first, then edit mode starts; startEditMode returns
        // early if the section is already editing.
        super.onTileLongClicked(tileView);
        startEditMode();
      }

      @Override
      public void onDeleteIconClicked(TileView tileView) {
        TileContract.Presenter presenter = tileView.getPresenter();
        // The delete icon cancels installation only for tiles whose state is anything other than
        // INSTALLED.
        if (presenter != null && presenter.getState() != State.INSTALLED) {
          mViewCallback.undoInstalling(presenter.getAppUri());
        }
      }

      @Override
      public void onInactiveTileClicked(TileView tileView) {
        super.onInactiveTileClicked(tileView);
        // Returns to normal mode when the layout is still inactive after the base handler.
        if (mSectionLayoutView.isInactiveMode()) {
          startNormalMode();
        }
      }

      @Override
      public void onFavoriteIconClicked(TileView tileView) {
        TileContract.Presenter presenter = tileView.getPresenter();
        if (presenter == null || mDatabaseWriter == null) {
          return;
        }

        //if an app is not connected to the internet, its tile is inactive
        if (!presenter.isTileEnabled() && !presenter.isAddNew()) {
          showNeedInternetToast();
          return;
        }

        // The default handler runs first, and isFavorited is read only after it has run.
        super.onFavoriteIconClicked(tileView);
        // A favourited tile is written in one of two ways: when canAddToFavorites holds, a native
        // or Chromebox app is added by label and URI; otherwise the tile id is inserted. An
        // unfavourited tile is deleted by id. A tile that passes canAddToFavorites but is neither
        // app kind is not written.
        if (presenter.isFavorited()) {
          if (presenter.canAddToFavorites()) {
            if (presenter.isAppType()) {
              mDatabaseWriter.addNativeAppWhenFavorited(presenter.getLabel(), presenter.getAppUri());
            } else if (presenter.isChromeboxApp()) {
              mDatabaseWriter
                  .addChromeboxAppWhenFavorited(presenter.getLabel(), presenter.getAppUri());
            }
          } else {
            mDatabaseWriter.insertFavorite(presenter.getTileId());
          }
        } else {
          mDatabaseWriter.deleteFavorite(presenter.getTileId());
        }
      }

      @Override
      public void onShortcutAddedToRecents(TileView tileView) {
        // The default handler runs even when the writer or presenter is missing; only the database
        // write depends on them. Native apps also need canAddToRecents, while Chromebox apps do
        // not.
        super.onShortcutAddedToRecents(tileView);
        TileContract.Presenter presenter = tileView.getPresenter();
        if (mDatabaseWriter != null && presenter != null) {
          if (presenter.isAppType() && presenter.canAddToRecents()) {
            mDatabaseWriter.addNativeAppWhenRecent(presenter.getLabel(), presenter.getAppUri());
          } else if (presenter.isChromeboxApp()) {
            mDatabaseWriter.addChromeboxAppWhenRecent(presenter.getLabel(), presenter.getAppUri());
          }
        }
      }

      @Override
      public void onEditIconClicked(TileView tileView) {
        // The add-new tile's dark overlay is cleared before the dialog opens; onDialogDismissed
        // restores it if edit mode is still active.
        showDarkForegroundOnAddItem(false);
        startEditingTile(tileView);
      }
    });
  }

  public void setDatabaseWriter(DatabaseWriter databaseWriter) {
    mDatabaseWriter = databaseWriter;
  }

  /**
   * Set apps layout presenter
   *
   * @param layoutPresenter Apps layout presenter
   */
  public void setLayoutPresenter(SectionLayoutContract.Presenter layoutPresenter) {
    mSectionLayoutView.setPresenter(layoutPresenter);
  }

  /**
   * Set apps section view callback
   *
   * @param callback Callback
   */
  public void setBoardAppsSectionViewCallback(AppsSectionViewCallback callback) {
    mViewCallback = callback;
  }

  /**
   * Get section layout
   *
   * @return Section layout view
   */
  public SectionLayoutView getLayoutView() {
    return mSectionLayoutView;
  }

  /**
   * Determine if section is in edit mode
   */
  public boolean isEditMode() {
    return mSectionLayoutView.isEditMode();
  }

  /**
   * Leaves edit mode and returns true so the caller consumes the event; otherwise it returns
   * false. Inactive mode alone is not left here, because only isEditMode is checked.
   */
  public boolean navigationBarItemClicked() {
    if (isEditMode()) {
      startNormalMode();
      return true;
    }
    return false;
  }

  /**
   * Handle contextual toolbar buttons click events
   *
   * @param id Button id
   */
  public void editModeContextualToolbarButtonClicked(int id) {
    // Toolbar ids are ignored outside edit mode.
    if (!isEditMode()) {
      return;
    }
    SectionLayoutContract.Presenter presenter = mSectionLayoutView.getPresenter();
    switch (id) {
      case R.id.apps_delete_button:
        // Deletion is handed on with the presenter's current selection list, whatever its
        // contents.
        startDeletingTiles(presenter.getTileSelectedList());
        break;
      case R.id.apps_deselect_button:
        presenter.selectAllTiles(false);
        break;
      case R.id.apps_selectall_button:
        presenter.selectAllTiles(true);
        break;
      default:
        break;
    }
  }

  /**
   * Start normal mode
   */
  private void startNormalMode() {
    // Acts only from edit or inactive mode, so repeated calls do not notify the outer callback
    // again.
    if (isEditMode() || mSectionLayoutView.isInactiveMode()) {
      mSectionLayoutView.startNormalMode();
      if (mViewCallback != null) {
        mViewCallback.startNormalMode();
      }
      showDarkForegroundOnAddItem(false);
    }
  }

  /**
   * Inactive state is entered through startEditMode(false) on the layout; unlike startEditMode, it
   * neither darkens the add-new tile nor notifies the callback.
   */
  public void startInactiveState() {
    if (!mSectionLayoutView.isInactiveMode()) {
      mSectionLayoutView.startEditMode(false);
    }
  }

  /**
   * Start the edit mode
   */
  public void startEditMode() {
    if (isEditMode()) {
      return;
    }
    // In order, the layout enters edit mode with true, the add-new tile is darkened, the previous
    // selection list is cleared, and then the outer callback is told.
    mSectionLayoutView.startEditMode(true);
    showDarkForegroundOnAddItem(true);
    mSectionLayoutView.getPresenter().setTileSelectedList(null);
    if (mViewCallback != null) {
      mViewCallback.startEditMode();
    }
  }

  /**
   * Get edit app dialog parameters
   *
   * @param title Title string
   * @param url   Url string
   * @return Edit app dialog parameters
   */
  private AppEditDialogParameters getEditDialogParameters(String title, String url) {
    // The earlier setters return a less specific type than AppEditDialogParameters, so the chain
    // is cast back before the app-specific setters. setTextInput1 and setTextInput2 prefill the
    // name and URL fields with the given values.
    return ((AppEditDialogParameters) ((AppEditDialogParameters) new AppEditDialogParameters()
        .setTitle(getContext().getString(R.string.edit_app_dialog_title))
        .withButtons(true)
        .withPositiveButton(true)
        .withNegativeButton(true)
        .setPositiveButtonText(getContext().getString(R.string.done_button_text)))
        .setNegativeButtonText(getContext().getString(R.string.cancel)))
        .setTextInputTitle1(getContext().getString(R.string.tile_name_label_edit_app_dialog))
        .setTextInputTitle2(getContext().getString(R.string.url_tile_label_edit_app_dialog))
        .setPredefinedText(title)
        .setPredefinedText(url)
        .setEmptyAppNameMessage(getResources().getString(R.string.app_name_cannot_be_empty))
        .setUrlNotValidMessage(getResources().getString(R.string.url_is_not_valid))
        .setTextInput1(title)
        .setTextInput2(url);
  }

  /**
   * Get duplicate error app dialog parameters
   *
   * @param title
   * @param url
   * @return duplicate error app dialog parameters
   */
  private AppEditDialogParameters getDuplicateErrorDialogParameters(String title, String url) {
    // Same edit dialog with the name-exists warning added, so the rejected input is shown again
    // with the warning.
    return getEditDialogParameters(title, url)
        .setAppNameExistsMessage(
            getResources().getString(R.string.warning_app_name_exists));
  }

  /**
   * Get duplicate url error app dialog parameters
   *
   * @param title
   * @param url
   * @return duplicate url error app dialog parameters
   */
  private AppEditDialogParameters getDuplicateUrlErrorDialogParameters(String title, String url) {
    // Same edit dialog with only the URL-exists warning added.
    return getEditDialogParameters(title, url)
        .setUrlExistsMessage(
            getResources().getString(R.string.warning_url_name_exists));
  }

  /**
   * Get duplicate name and url error app dialog parameters
   *
   * @param title
   * @param url
   * @return duplicate name and url error app dialog parameters
   */
  private AppEditDialogParameters getDuplicateNameUrlErrorDialogParameters(String title,
      String url) {
    // Carries both the name and the URL warnings, for input that clashes on both fields.
    return getEditDialogParameters(title, url)
        .setAppNameExistsMessage(
            getResources().getString(R.string.warning_app_name_exists))
        .setUrlExistsMessage(
            getResources().getString(R.string.warning_url_name_exists));
  }

  /**
   * Edit tile
   *
   * @param tileView
   */
  public void startEditingTile(final TileView tileView) {
    // No dialog opens when the presenter is missing or when the label or content URI is empty; the
    // edit simply does nothing.
    final TileContract.Presenter presenter = tileView.getPresenter();
    if (presenter == null) {
      return;
    }
    final long tileId = presenter.getTileId();
    String label = presenter.getLabel();
    String url = presenter.getContentUri();
    if (TextUtils.isEmpty(label) || TextUtils.isEmpty(url)) {
      return;
    }
    // A fresh callback for each edit captures this tile and its id, so a corrected entry from a
    // duplicate-error dialog is validated again against the same tile.
    mCallback = new DialogCallback() {
      @Override
      public void onButtonClicked(int itemID, SparseArray<String> data) {
        if (mViewCallback != null) {
          if (itemID == DialogInterface.BUTTON_POSITIVE && data != null) {
            // An empty result is treated like cancel: the edit icon comes back and the outer
            // callback leaves title editing.
            if (data.size() == 0) {
              tileView.showEditIcon();
              mViewCallback.exitEditTitleEditing();
              return;
            }
            // Index 0 holds the name and index 1 the URL, matching text inputs 1 and 2 of the
            // dialog parameters.
            String title = data.get(0);
            String url = data.get(1);

            // If either field is empty, no branch runs, so neither stopEditingTile nor
            // exitEditTitleEditing is called.
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(url)) {
              final SectionLayoutContract.Presenter boardAppsPresenter =
                  mSectionLayoutView.getPresenter();
              if (boardAppsPresenter == null) {
                return;
              }
              // The tile's own id is passed with each value to the layout presenter's duplicate
              // checks.
              boolean isDuplicateName = boardAppsPresenter.hasDuplicateName(tileId, title);
              boolean isDuplicateUrl = boardAppsPresenter.hasDuplicateUrl(tileId, url);

              // On a duplicate, the matching error dialog reopens with the entered values and
              // nothing is saved. For example, a name equal to another tile's name with a unique
              // URL gives (true, false) and shows the name-only warning.
              if (isShownDuplicateErrorAppDialog(isDuplicateName, isDuplicateUrl, tileView, title,
                  url)) {
                return;
              }
              tileView.showEditIcon();
              mViewCallback.stopEditingTile(tileId, title, url);
            }
          } else {
            // The negative button or null data cancels: the edit icon is restored and title
            // editing ends.
            tileView.showEditIcon();
            mViewCallback.exitEditTitleEditing();
          }
        }
      }

      @Override
      public void onDialogDismissed() {
        // On dismissal, the add-new overlay and the edit icon follow the current mode: both are
        // shown in edit mode and both are cleared otherwise.
        if (isEditMode()) {
          showDarkForegroundOnAddItem(true);
          tileView.showEditIcon();
        } else {
          showDarkForegroundOnAddItem(false);
          tileView.hideEditIcon();
        }
      }
    };
    showEditAppDialog(tileView, label, url);
  }

  private void showEditAppDialog(TileView tileView, String label, String url) {
    showAppDialog(tileView,
        DialogManager.getDialogFragment(getEditDialogParameters(label, url), mCallback));
  }

  /**
   * Show duplicate error app dialog
   *
   * @param tileView
   */
  private void showDuplicateErrorAppDialog(TileView tileView, String title, String url) {
    showAppDialog(tileView, DialogManager
        .getDialogFragment(getDuplicateErrorDialogParameters(title, url), mCallback));
  }

  /**
   * Show duplicate url error app dialog
   *
   * @param tileView
   * @param title
   * @param url
   */
  private void showDuplicateUrlErrorAppDialog(TileView tileView, String title, String url) {
    showAppDialog(tileView, DialogManager
        .getDialogFragment(getDuplicateUrlErrorDialogParameters(title, url), mCallback));
  }

  /**
   * Show duplicate url and name error app dialog
   *
   * @param tileView
   * @param title
   * @param url
   */
  private void showDuplicateNameUrlErrorAppDialog(TileView tileView, String title, String url) {
    showAppDialog(tileView, DialogManager
        .getDialogFragment(getDuplicateNameUrlErrorDialogParameters(title, url), mCallback));
  }

  /**
   * Highlight tile being edited
   *
   * @param tileView        View of tile being edited
   * @param editAppFragment Edit dialog fragment
   */
  private void showAppDialog(TileView tileView, Fragment editAppFragment) {
    // Without an outer callback no dialog is shown; otherwise the edit icon is hidden and the
    // callback receives the tile's highlight area along with the fragment to display.
    if (mViewCallback != null) {
      tileView.hideEditIcon();
      mViewCallback.startEditingTile(tileView.getViewToHighlight(), editAppFragment);
    }
  }

  /**
   * Stop edit mode
   */
  public void stopEditMode() {
    startNormalMode();
  }

  /**
   * Start delete mode
   *
   * @param tileModelList Tiles to delete
   */
  public void startDeletingTiles(List<TileModel> tileModelList) {
    if (mViewCallback != null) {
      mViewCallback.startDeletingTiles(tileModelList);
    }
  }

  /**
   * Start adding new tiles
   */
  public void startAddingNewTiles() {
    if (mViewCallback != null) {
      mViewCallback.startAddingNewTiles();
    }
  }

  /**
   * Show toast that mentions app needs internet
   */
  public void showNeedInternetToast() {
    if (mViewCallback != null) {
      mViewCallback.showNeedInternetToast();
    }
  }

  /**
   * Only add-new tiles receive the overlay change. The layout presenter must already be set,
   * because it is used here without a check.
   */
  private void showDarkForegroundOnAddItem(boolean needShowDarkForeground) {
    List<TilePresenter> tilePresenters = mSectionLayoutView.getPresenter().getTilePresenters();
    for (TilePresenter tilePresenter : tilePresenters) {
      if (tilePresenter.isAddNew()) {
        tilePresenter.showDarkForeground(needShowDarkForeground);
      }
    }
  }

  /**
   * The combined case is checked first so both warnings appear together. Returns true when a
   * dialog was shown, which tells the caller to skip saving.
   */
  private boolean isShownDuplicateErrorAppDialog(boolean isDuplicateName, boolean isDuplicateUrl,
      TileView tileView, String title, String url) {

    if (isDuplicateName && isDuplicateUrl) {
      showDuplicateNameUrlErrorAppDialog(tileView, title, url);
      return true;
    }

    if (isDuplicateName) {
      showDuplicateErrorAppDialog(tileView, title, url);
      return true;
    }

    if (isDuplicateUrl) {
      showDuplicateUrlErrorAppDialog(tileView, title, url);
      return true;
    }

    return false;
  }

  /**
   * Implemented by the owner of this view to cancel installs, show the edit dialog over a
   * highlight area, save or abandon edits, add and delete tiles, and mirror mode changes.
   */
  interface AppsSectionViewCallback {

    void undoInstalling(String appUri);

    void startEditingTile(RectF highlightRect, Fragment dialogFragment);

    void stopEditingTile(long id, String name, String url);

    void startAddingNewTiles();

    void showNeedInternetToast();

    void exitEditTitleEditing();

    void startEditMode();

    void startNormalMode();

    void startDeletingTiles(List<TileModel> tiles);
  }
}
