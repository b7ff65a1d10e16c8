package com.norletor.lib.PanelGraphic;

/**
 * Dummy placeholder class
 */
public final class R {
    private R() {
        // Dummy placeholder class
    }
}
