/*
 * Constant integer ids, starting at zero, for three bindable properties.
 */
package com.norletor.homescreen.ui;

public class BR {
  public static final int _all = 0;

  public static final int currentTime = 1;

  public static final int dateString = 2;

  public static final int timeString = 3;
}
