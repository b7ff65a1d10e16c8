/*
 * Abstract view binding for the fragment_apps_adding layout. It exposes the root relative layout,
 * the search container, the search section view, a progress bar and a frame layout meant to hold a
 * web view, each as a final field that the subclass fills once. The layout has no variables, so
 * besides the constructor the class offers only static factories. The inflate overloads end in
 * inflateInternal with R.layout.fragment_apps_adding, and the bind overloads end in the library's
 * bind with that layout id. The shorter forms fill in the default component.
 */
package com.norletor.homescreen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norletor.homescreen.R;
import com.norletor.homescreen.section.SectionLayoutView;

public abstract class FragmentAppsAddingBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout appSearchContainer;

  @NonNull
  public final RelativeLayout appsAddingLayout;

  @NonNull
  public final ProgressBar bingSearchProgress;

  @NonNull
  public final SectionLayoutView searchLayout;

  @NonNull
  public final FrameLayout webviewContainer;

  protected FragmentAppsAddingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout appSearchContainer, RelativeLayout appsAddingLayout,
      ProgressBar bingSearchProgress, SectionLayoutView searchLayout,
      FrameLayout webviewContainer) {
    // Passes the number of observable fields to the base class; the subclass passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.appSearchContainer = appSearchContainer;
    this.appsAddingLayout = appsAddingLayout;
    this.bingSearchProgress = bingSearchProgress;
    this.searchLayout = searchLayout;
    this.webviewContainer = webviewContainer;
  }

  @NonNull
  public static FragmentAppsAddingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component so callers need not supply one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.fragment_apps_adding, root, attachToRoot, component)
   */
  @Deprecated
  @NonNull
  public static FragmentAppsAddingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentAppsAddingBinding>inflateInternal(inflater, R.layout.fragment_apps_adding, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentAppsAddingBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the view is inflated detached, with a null root and attachToRoot
    // false.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.fragment_apps_adding, null, false, component)
   */
  @Deprecated
  @NonNull
  public static FragmentAppsAddingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentAppsAddingBinding>inflateInternal(inflater, R.layout.fragment_apps_adding, null, false, component);
  }

  @NonNull
  public static FragmentAppsAddingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @Deprecated
  @NonNull
  public static FragmentAppsAddingBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks up the binding by this layout's id and casts the result to this type.
    return (FragmentAppsAddingBinding)bind(component, view, R.layout.fragment_apps_adding);
  }
}
