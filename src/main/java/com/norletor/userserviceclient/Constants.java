/*
 * Defines string constants for a lock-screen package: the package name, two service class names
 * built by appending a path to that package name, and four intent extra keys.
 */
package com.norletor.userserviceclient;

public class Constants {
    public static final String LOCKSCREEN_PACKAGE = "com.norletor.smartsignin";
    public static final String LOCKSCREEN_SERVICE_CLASS = LOCKSCREEN_PACKAGE + ".lockscreen.service.LockScreenService";
    public static final String LOCKSCREEN_STATUS_SERVICE_CLASS = LOCKSCREEN_PACKAGE + ".lockscreen.service.StatusService";
    public static final String LOCKSCREEN_EXTRA_CREATE_PIN = "create_pin";
    public static final String LOCKSCREEN_EXTRA_RESET_PIN = "reset_pin";
    public static final String LOCKSCREEN_EXTRA_RESET_PIN_TEXT = "reset_pin_text";
    public static final String LOCKSCREEN_EXTRA_SHOW = "lock_screen";
}
