/*
 * A single callback whose argument is a package name, not an activity.
 */
package com.norletor.commoncommandbar;

/**
 * Told which app's package the command bar serves now.
 */
public interface ICommonCommandBarPackageListener {
    void onActivePackageChanged(String packageName);
}
