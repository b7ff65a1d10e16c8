/*
 * Gson-mapped holder for a JSON object's hiddenApps array; the list stays null when that field is
 * absent.
 */
package com.norletor.homescreen.apps;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BlackList {
  @SerializedName("hiddenApps")
  @Expose
  private List<HiddenApp> hiddenApps = null;

  public List<HiddenApp> getHiddenApps() {
    return hiddenApps;
  }
}
