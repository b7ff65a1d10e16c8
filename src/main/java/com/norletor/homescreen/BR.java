/*
 * Integer ids for bindable properties; DataBinderMapperImpl maps each id back to its name.
 */
package com.norletor.homescreen;

public class BR {
  public static final int _all = 0;

  public static final int currentTime = 1;

  public static final int dateString = 2;

  public static final int timeString = 3;
}
