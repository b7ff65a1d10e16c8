/*
 * Holds the string keys shared by the sender, ButtonInfo, and the reader, ButtonChangeEvent.
 * Renaming a key breaks both directions at once.
 */
package com.norletor.commoncommandbar.buttons;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Keys of the button messages, and the board-wide buttons whose events go only to persistent
 * listeners.
 */
public final class ButtonValues {
    public static final String BUTTON_ID = "button_id";
    public static final String BUTTON_REGION = "button_region";
    public static final String BUTTON_IMAGE = "button_image";
    public static final String BUTTON_ENABLED = "button_enabled";

    /**
     * Unmodifiable, so no caller can change the set at run time. Membership is tested by the exact
     * id string.
     */
    public static final Set<String> globalButtons = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList("button_id_home", "button_id_back")));

    private ButtonValues() {
    }
}
