/*
 * Data-binding base class for the home fragment's layout. The inflate and bind factories return a
 * concrete instance whose three final fields hold the layout's views. The variants without a
 * component use DataBindingUtil's default component. The deprecated variants that take a component
 * do the same work, passing R.layout.fragment_home to inflateInternal or to bind.
 */
package com.norletor.homescreen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norletor.homescreen.R;
import com.norletor.homescreen.home.HomeRecyclerView;
import com.norletor.homescreen.home.PromptView;

/**
 * Abstract binding for R.layout.fragment_home. It has no variables and only exposes the home
 * views: the root layout, the recycler view with the clock and the tiles, and the prompt view.
 */
public abstract class FragmentHomeBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout homeLayout;

  @NonNull
  public final HomeRecyclerView homeRecyclerView;

  @NonNull
  public final PromptView promptView;

  /**
   * Subclasses pass in the views they found in the layout. _localFieldCount is the number of
   * observable fields the binding watches.
   */
  protected FragmentHomeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout homeLayout, HomeRecyclerView homeRecyclerView, PromptView promptView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.homeLayout = homeLayout;
    this.homeRecyclerView = homeRecyclerView;
    this.promptView = promptView;
  }

  /**
   * attachToRoot works as it does for LayoutInflater: true adds the layout to root, and when it is
   * false root still supplies the layout parameters.
   */
  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentHomeBinding>inflateInternal(inflater, R.layout.fragment_home, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentHomeBinding>inflateInternal(inflater, R.layout.fragment_home, null, false, component);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentHomeBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from fragment_home.
    return (FragmentHomeBinding)bind(component, view, R.layout.fragment_home);
  }
}
