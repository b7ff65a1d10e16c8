/*
 * Shared string constants for the metrics code: property keys that EventManager fills with the
 * app's version and id, the package and class that form its report service component, and names
 * for volume and split-screen events and their properties.
 */
package com.norletor.commonframework.metrics;

public final class MetricsConstants {

    // Mixpanel event properties
    public static final String mpevent_param_iq_app_build_number = "Iq App Build Number";
    /**
     * Keys of the map that EventManager.setAppProperties fills; each value is the literal property
     * name, spaces included.
     */
    public static final String mpevent_param_iq_app_version      = "Iq App Version";
    public static final String mpevent_param_application_id      = "Application Id";
    public static final String mpevent_param_board_timestamp     = "UTC Event Time";
    public static final String mp_time_event_param_duration      = "Duration";

    /**
     * REPORT_SERVICE_CLASS_NAME is built from this package, so changing it also moves the
     * component that EventManager binds.
     */
    public static final String SMART_EVENT_MANAGER_PKG = "com.norletor.reportservice";
    /**
     * This resolves to "com.norletor.reportservice.system.ReportProxyService", the component
     * EventManager binds to.
     */
    public static final String REPORT_SERVICE_CLASS_NAME = SMART_EVENT_MANAGER_PKG
            + ".system.ReportProxyService";
    /**
     * Holds only the class suffix, without the package prefix; EventManager builds its bind intent
     * from REPORT_SERVICE_CLASS_NAME, not from this.
     */
    public static final String SMART_REPORT_SERVICE = ".system.ReportProxyService";

    //volume events keys
    public static final String MIXPANEL_VOLUME_EVENT_NAME   = "VolumeChanged";
    public static final String MIXPANEL_VOLUME_LEVEL        = "VolumeLevel";

    public static final String MIXPANEL_SPLIT_SCREEN_ENTER                    = "SplitScreenEnter";
    public static final String MIXPANEL_SPLIT_SCREEN_ENTER_WITH_TERMINATION   = "SplitScreenEnterWithTermination";
    public static final String MIXPANEL_SPLIT_SCREEN_PRIMARY_APP              = "SplitScreenPrimaryApp";
    public static final String MIXPANEL_SPLIT_SCREEN_SECONDARY_APP            = "SplitScreenSecondaryApp";
    public static final String MIXPANEL_SPLIT_SCREEN_DISMISS                  = "SplitScreenDismiss";
    public static final String MIXPANEL_SPLIT_SCREEN_DISMISS_REASON           = "SplitScreenDismissReason";
    public static final String MIXPANEL_UNSUPPORTED_SPLIT_SCREEN_APP          = "UnsupportedSplitScreenApp";
    public static final String MIXPANEL_COUNT_PRESSED_CONTROLS                = "CountPressedControls";

    public static final String EVENT_NAME_KEY = "event_name";
    public static final String JSON_TOSTR_KEY = "json_to_string";
}
