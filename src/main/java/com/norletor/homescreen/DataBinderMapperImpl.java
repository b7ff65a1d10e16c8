/*
 * Resolves data-binding classes for this module's layouts. getDataBinder turns an R.layout id into
 * a local constant, checks that the view's tag is exactly the string for that layout, and
 * constructs the matching binding. getLayoutId does the reverse lookup from tag to layout id, and
 * convertBrIdToString turns BR ids into property names. collectDependencies returns two more
 * mappers. Layouts this class does not know return null rather than throwing.
 */
package com.norletor.homescreen;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.norletor.homescreen.databinding.ClockLayoutBindingImpl;
import com.norletor.homescreen.databinding.FragmentAppsAddingBindingImpl;
import com.norletor.homescreen.databinding.FragmentAppsBindingImpl;
import com.norletor.homescreen.databinding.FragmentFilesBindingImpl;
import com.norletor.homescreen.databinding.FragmentHomeBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_CLOCKLAYOUT = 1;

  private static final int LAYOUT_FRAGMENTAPPS = 2;

  private static final int LAYOUT_FRAGMENTAPPSADDING = 3;

  private static final int LAYOUT_FRAGMENTFILES = 4;

  private static final int LAYOUT_FRAGMENTHOME = 5;

  /**
   * SparseIntArray.get returns 0 for a missing key, so the local constants start at 1 and 0 means
   * "not handled here".
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(5);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.clock_layout, LAYOUT_CLOCKLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_apps, LAYOUT_FRAGMENTAPPS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_apps_adding, LAYOUT_FRAGMENTAPPSADDING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_files, LAYOUT_FRAGMENTFILES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_home, LAYOUT_FRAGMENTHOME);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unrelated layout id yields 0, skips the whole block and returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A recognized layout whose view has no tag throws instead of returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_CLOCKLAYOUT: {
          // The tag must match this exact string. Any other tag throws IllegalArgumentException
          // naming the value received.
          if ("layout/clock_layout_0".equals(tag)) {
            return new ClockLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for clock_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTAPPS: {
          if ("layout/fragment_apps_0".equals(tag)) {
            return new FragmentAppsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_apps is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTAPPSADDING: {
          if ("layout/fragment_apps_adding_0".equals(tag)) {
            return new FragmentAppsAddingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_apps_adding is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTFILES: {
          if ("layout/fragment_files_0".equals(tag)) {
            return new FragmentFilesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_files is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTHOME: {
          if ("layout/fragment_home_0".equals(tag)) {
            return new FragmentHomeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_home is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup or tag check.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // This switch has no cases, so after the tag check the multi-view overload returns null even
      // for recognized layouts.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag gives 0, the same result as a tag that is not in the table.
    if (tag == null) {
      return 0;
    }
    // For example, "layout/fragment_home_0" yields R.layout.fragment_home, and any unlisted string
    // yields 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Ids outside 0–3 are not in the table, and SparseArray.get then returns null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 2 matches the two mappers added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.norletor.homescreen.ui.DataBinderMapperImpl());
    return result;
  }

  /**
   * The static block fills this table only when the class is first used, on the first
   * convertBrIdToString call.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(4);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "currentTime");
      sKeys.put(2, "dateString");
      sKeys.put(3, "timeString");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * The keys are the same tag strings that getDataBinder compares against the view's tag.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(5);

    static {
      sKeys.put("layout/clock_layout_0", R.layout.clock_layout);
      sKeys.put("layout/fragment_apps_0", R.layout.fragment_apps);
      sKeys.put("layout/fragment_apps_adding_0", R.layout.fragment_apps_adding);
      sKeys.put("layout/fragment_files_0", R.layout.fragment_files);
      sKeys.put("layout/fragment_home_0", R.layout.fragment_home);
    }
  }
}
