/*
 * Maps update channels to integer codes and back; a lower code means a more stable channel.
 */
package com.norletor.lib.Updater;

public enum Channel {
  STABLE(0),
  BETA(1),
  ALPHA(2),
  UNKNOWN(-1);

  private final int channelValue;

  private Channel(int value) {
    channelValue = value;
  }

  public int getIntegerValue() {
    return channelValue;
  }

  private static final Channel[] typesByValue = {
      STABLE,
      BETA,
      ALPHA,
  };

  public static Channel fromInteger(int x) {
    // Array positions match codes, so 1 gives BETA, while -1 or 3 give UNKNOWN.
    if (x < 0 || x >= typesByValue.length) {
      return UNKNOWN;
    }
    return typesByValue[x];
  }

  public boolean isMoreStableThan(Channel anotherChannel) {
    return channelValue < anotherChannel.channelValue;
  }
}
