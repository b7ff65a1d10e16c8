/*
 * Abstract view binding for the fragment_apps layout, holding seven views as final fields. They
 * are the root relative layout, a contextual edit-mode toolbar, a horizontal scroll with its inner
 * linear layout, a tips view and two AppsSectionView sections. The layout declares no variables,
 * so besides the constructor the class provides only static factories. The inflate overloads reach
 * inflateInternal with R.layout.fragment_apps, and the bind overloads reach the library's bind
 * with that id. The short overloads supply the default component, and the parentless ones pass a
 * null root with attachToRoot false.
 */
package com.norletor.homescreen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norletor.homescreen.R;
import com.norletor.homescreen.apps.AppsSectionView;
import com.norletor.homescreen.apps.NewAppsTipsView;
import com.norletor.homescreen.menu.ContextualToolbarAppsEditMode;
import com.norletor.homescreen.ui.commonviews.HorizontalScroll;

public abstract class FragmentAppsBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout appsLayout;

  @NonNull
  public final HorizontalScroll boardAppsContentLayout;

  @NonNull
  public final LinearLayout boardAppsScrollViewLayout;

  @NonNull
  public final AppsSectionView boardAppsSectionLayoutView;

  @NonNull
  public final AppsSectionView chromeAppsSectionLayoutView;

  @NonNull
  public final NewAppsTipsView newAppsTipsLayoutView;

  @NonNull
  public final ContextualToolbarAppsEditMode toolbarEditMode;

  protected FragmentAppsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout appsLayout, HorizontalScroll boardAppsContentLayout,
      LinearLayout boardAppsScrollViewLayout, AppsSectionView boardAppsSectionLayoutView,
      AppsSectionView chromeAppsSectionLayoutView, NewAppsTipsView newAppsTipsLayoutView,
      ContextualToolbarAppsEditMode toolbarEditMode) {
    // Passes on the number of observable fields the subclass watches, which is 0 for this layout.
    super(_bindingComponent, _root, _localFieldCount);
    // Each field is set once here and never reassigned, so it refers to the same view for the
    // binding's whole lifetime.
    this.appsLayout = appsLayout;
    this.boardAppsContentLayout = boardAppsContentLayout;
    this.boardAppsScrollViewLayout = boardAppsScrollViewLayout;
    this.boardAppsSectionLayoutView = boardAppsSectionLayoutView;
    this.chromeAppsSectionLayoutView = chromeAppsSectionLayoutView;
    this.newAppsTipsLayoutView = newAppsTipsLayoutView;
    this.toolbarEditMode = toolbarEditMode;
  }

  @NonNull
  public static FragmentAppsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in the default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.fragment_apps, root, attachToRoot, component)
   */
  @Deprecated
  @NonNull
  public static FragmentAppsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentAppsBinding>inflateInternal(inflater, R.layout.fragment_apps, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentAppsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflated with no parent, so the returned root is not attached to any view.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.fragment_apps, null, false, component)
   */
  @Deprecated
  @NonNull
  public static FragmentAppsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentAppsBinding>inflateInternal(inflater, R.layout.fragment_apps, null, false, component);
  }

  @NonNull
  public static FragmentAppsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @Deprecated
  @NonNull
  public static FragmentAppsBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks up the binding by this layout's id and casts the result to this type.
    return (FragmentAppsBinding)bind(component, view, R.layout.fragment_apps);
  }
}
