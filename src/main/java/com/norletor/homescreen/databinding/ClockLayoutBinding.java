/*
 * Abstract view binding for the clock layout, holding the layout's outer linear layout, its date
 * and time text views, and a CurrentTimeVM variable that the subclass stores and displays. Every
 * static inflate and bind method ends in the data binding library's inflateInternal or bind with
 * R.layout.clock_layout. The shorter overloads fill in the default binding component and, when no
 * parent is given, a null root with attachToRoot false.
 */
package com.norletor.homescreen.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.norletor.homescreen.CurrentTimeVM;
import com.norletor.homescreen.R;

public abstract class ClockLayoutBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout dateLayout;

  @NonNull
  public final TextView timerDate;

  @NonNull
  public final TextView timerTime;

  /**
   * Bindable so that layout expressions can refer to it; only setCurrentTime in the subclass
   * writes it.
   */
  @Bindable
  protected CurrentTimeVM mCurrentTime;

  protected ClockLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout dateLayout, TextView timerDate, TextView timerTime) {
    // The local field count tells the base class how many observable objects this binding can
    // watch; the subclass passes 1.
    super(_bindingComponent, _root, _localFieldCount);
    this.dateLayout = dateLayout;
    this.timerDate = timerDate;
    this.timerTime = timerTime;
  }

  public abstract void setCurrentTime(@Nullable CurrentTimeVM currentTime);

  /**
   * Returns the last value set, or null before any set.
   */
  @Nullable
  public CurrentTimeVM getCurrentTime() {
    return mCurrentTime;
  }

  @NonNull
  public static ClockLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component so callers need not pass one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.clock_layout, root, attachToRoot, component)
   */
  @Deprecated
  @NonNull
  public static ClockLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ClockLayoutBinding>inflateInternal(inflater, R.layout.clock_layout, root, attachToRoot, component);
  }

  @NonNull
  public static ClockLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the returned root is not attached to any view.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.clock_layout, null, false, component)
   */
  @Deprecated
  @NonNull
  public static ClockLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ClockLayoutBinding>inflateInternal(inflater, R.layout.clock_layout, null, false, component);
  }

  @NonNull
  public static ClockLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @Deprecated
  @NonNull
  public static ClockLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks up the binding by the clock layout's id and casts the result to this type.
    return (ClockLayoutBinding)bind(component, view, R.layout.clock_layout);
  }
}
