package com.norletor.settingsprovider.fields;

/**
 * Definitions for Apps available in Screen Casting
 **/
public class ScreenCastingAppsFields {
    /** Display type: String containing MIME type **/
    public static final String DISPLAY_TYPE_SCREENSHARE_APP = "screenshare_app";

    /** Extra field: Field ID to reset the list of apps excluded from screen casting **/
    public static final String FIELD_ID_RESET = "ScreenshareTabReset";

    /** Extra field: SMARTOption name. Value may be null or a boolean representation **/
    public static final String SELECTED = "selected";

    /** Extra field: SMARTOption name. Value may be null **/
    public static final String NAME = "name";

}
