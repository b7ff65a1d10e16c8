/*
 * Callbacks for showing a no-internet warning or an install error message.
 */
package com.norletor.homescreen.apps;

public interface ShowWarningMessage {
    void showNoInternet();
    void showInstallError(int installErrorMessage);
}
