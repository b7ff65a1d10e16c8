package com.norletor.lib.Updater;

public final class R {

  private R() {
  }

}
