/*
 * Enumerates the choices for postponing an install and converts them to and from int codes through
 * a map that is filled once when the class loads.
 */
package com.norletor.lib.Updater;

import java.util.HashMap;
import java.util.Map;

public enum InstallDelay {
  DELAY_NONE(0),
  DELAY_4_HOUR(1),
  DELAY_TONIGHT(2),
  DELAY_WEEKEND(3),
  DELAY_TOMORROW_NIGHT(4);

  private final int channelValue;

  private InstallDelay(int value) {
    channelValue = value;
  }

  public int toInteger() {
    return channelValue;
  }

  private static final Map<Integer,InstallDelay> typesByValue = new HashMap<Integer, InstallDelay>();

  // Initialize map from integer value to delay
  static {
    // Runs after all constants exist, so the code of every delay is in the map.
    for (InstallDelay x : InstallDelay.class.getEnumConstants()) {
      typesByValue.put(x.toInteger(), x);
    }
  }

  public static InstallDelay fromInteger(int x) {
    InstallDelay type = typesByValue.get(Integer.valueOf(x));
    if (type != null) {
      return type;
    }
    // Unmapped codes such as 7 or -1 fall back to DELAY_NONE instead of failing.
    return DELAY_NONE;
  }
}
