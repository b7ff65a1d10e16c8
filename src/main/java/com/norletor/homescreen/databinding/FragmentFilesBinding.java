/*
 * Holds typed references to the views of the files screen layout, R.layout.fragment_files, so
 * fragment code can reach them without looking views up by id. The static inflate overloads build
 * a new view tree from that layout and bind it, while the bind overloads wrap a tree that is
 * already inflated. The overloads without a component argument pass
 * DataBindingUtil.getDefaultComponent() on to a deprecated counterpart or to ViewDataBinding. A
 * subclass supplies each view once through the protected constructor, and because the fields are
 * final and marked non-null they stay fixed for the life of the binding.
 */
package com.norletor.homescreen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.legacy.widget.Space;

import com.norletor.homescreen.R;
import com.norletor.homescreen.files.FilesSectionGroupLayoutView;
import com.norletor.homescreen.files.HorizontalSwipeToRefreshLayout;
import com.norletor.homescreen.files.folders.ContextualFolderBar;
import com.norletor.homescreen.files.search.FileSearchBarView;
import com.norletor.homescreen.files.search.SearchResultView;
import com.norletor.homescreen.files.sorting.ContextualSortBar;
import com.norletor.homescreen.files.sources.ContextualSourceBar;
import com.norletor.homescreen.menu.ContextualImageButton;
import com.norletor.homescreen.menu.ContextualListPopup;
import com.norletor.homescreen.menu.ContextualToolbar;
import com.norletor.homescreen.menu.ContextualToolbarFilesEditMode;
import com.norletor.homescreen.menu.ContextualToolbarSearchEditMode;

/**
 * Abstract, so callers work with this type while the concrete subclass decides how views are found
 * in the tree and how bindings run.
 */
public abstract class FragmentFilesBinding extends ViewDataBinding {
  @NonNull
  public final View animationView;

  @NonNull
  public final ContextualImageButton buttonAddNewFolder;

  @NonNull
  public final ContextualImageButton buttonSearch;

  @NonNull
  public final ContextualListPopup dropList;

  @NonNull
  public final ContextualSortBar fileSortBar;

  @NonNull
  public final ContextualSourceBar fileSourceBar;

  /**
   * Filled from slot 0 by the concrete subclass, which is the root of the layout, so the other
   * views sit inside it.
   */
  @NonNull
  public final ConstraintLayout filesLayout;

  @NonNull
  public final FilesSectionGroupLayoutView filesSectionGroupLayoutView;

  @NonNull
  public final ContextualFolderBar folderToolbar;

  @NonNull
  public final View leftScrollDetector;

  @NonNull
  public final Space marginSpacer;

  @NonNull
  public final View rightScrollDetector;

  @NonNull
  public final SearchResultView searchContentLayout;

  @NonNull
  public final FileSearchBarView searchbarView;

  @NonNull
  public final HorizontalSwipeToRefreshLayout swipeToRefresh;

  @NonNull
  public final View tintBackground;

  @NonNull
  public final ContextualToolbar toolbar;

  @NonNull
  public final ContextualToolbarFilesEditMode toolbarEditMode;

  @NonNull
  public final ContextualToolbarSearchEditMode toolbarSearchEditMode;

  @NonNull
  public final View touchInterceptor;

  /**
   * Takes the binding component, root and count of observed fields for ViewDataBinding, then one
   * view per field in alphabetical field order. A subclass must pass them in exactly this order:
   * several parameters share the type View or ContextualImageButton, so a swap would still compile
   * but bind the wrong view.
   */
  protected FragmentFilesBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View animationView, ContextualImageButton buttonAddNewFolder,
      ContextualImageButton buttonSearch, ContextualListPopup dropList,
      ContextualSortBar fileSortBar, ContextualSourceBar fileSourceBar,
      ConstraintLayout filesLayout, FilesSectionGroupLayoutView filesSectionGroupLayoutView,
      ContextualFolderBar folderToolbar, View leftScrollDetector, Space marginSpacer,
      View rightScrollDetector, SearchResultView searchContentLayout, FileSearchBarView searchbarView,
      HorizontalSwipeToRefreshLayout swipeToRefresh, View tintBackground, ContextualToolbar toolbar,
      ContextualToolbarFilesEditMode toolbarEditMode,
      ContextualToolbarSearchEditMode toolbarSearchEditMode, View touchInterceptor) {
    super(_bindingComponent, _root, _localFieldCount);
    this.animationView = animationView;
    this.buttonAddNewFolder = buttonAddNewFolder;
    this.buttonSearch = buttonSearch;
    this.dropList = dropList;
    this.fileSortBar = fileSortBar;
    this.fileSourceBar = fileSourceBar;
    this.filesLayout = filesLayout;
    this.filesSectionGroupLayoutView = filesSectionGroupLayoutView;
    this.folderToolbar = folderToolbar;
    this.leftScrollDetector = leftScrollDetector;
    this.marginSpacer = marginSpacer;
    this.rightScrollDetector = rightScrollDetector;
    this.searchContentLayout = searchContentLayout;
    this.searchbarView = searchbarView;
    this.swipeToRefresh = swipeToRefresh;
    this.tintBackground = tintBackground;
    this.toolbar = toolbar;
    this.toolbarEditMode = toolbarEditMode;
    this.toolbarSearchEditMode = toolbarSearchEditMode;
    this.touchInterceptor = touchInterceptor;
  }

  /**
   * When attachToRoot is true the inflated layout is added to root; otherwise root only supplies
   * layout parameters and the caller adds the returned view itself.
   */
  @NonNull
  public static FragmentFilesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentFilesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Only this overload and the two-argument one below reach inflateInternal; the others route
    // here with the default component.
    return ViewDataBinding.<FragmentFilesBinding>inflateInternal(inflater, R.layout.fragment_files, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentFilesBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the layout is inflated detached and the caller must add the returned
    // root to a hierarchy.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentFilesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentFilesBinding>inflateInternal(inflater, R.layout.fragment_files, null, false, component);
  }

  /**
   * Wraps a view already inflated from fragment_files instead of inflating a new one, so the view
   * must come from this layout.
   */
  public static FragmentFilesBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentFilesBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentFilesBinding)bind(component, view, R.layout.fragment_files);
  }
}
