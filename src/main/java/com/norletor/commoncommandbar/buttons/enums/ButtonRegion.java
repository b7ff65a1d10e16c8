/*
 * Sent by its name, so renaming the constant changes what is sent.
 */
package com.norletor.commoncommandbar.buttons.enums;

/**
 * Where on the command bar an app's button goes.
 */
public enum ButtonRegion {
    BUTTON_REGION_BOTTOM
}
