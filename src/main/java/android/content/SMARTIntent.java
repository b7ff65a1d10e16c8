package android.content;

/**
 * Holds only string constants. Senders and receivers match actions and extra keys by exact,
 * case-sensitive string, so changing a value breaks every party still using the old one.
 */
public abstract class SMARTIntent {
    
///******** Broadcast Actions ********
  
    /** @hide
     * Extra telling the system whether the user has enabled viewing the full primary application
     */
    public static final String EXTRA_OPEN_TO_FULL_PRIMARY_APP =
            "extra_open_to_full_primary_app";
    
    /** @hide
     * Extra telling the system whether the user has enabled viewing the full secondary application
     */
    public static final String EXTRA_OPEN_TO_FULL_SECONDARY_APP =
            "extra_open_to_full_secondary_app";

    /** @hide
     * Extra to launch pill button menu
     */
    public static final String EXTRA_PILL_BUTTON =
            "PILL_BUTTON_EXTRA";
    
    /** @hide
     * Action broadcast when SMART Sign-in app input timer has expired.
     */
    public static final String ACTION_AUTO_SIGN_OUT_TRIGGER =
            "com.norletor.smartsignin.ACTION_AUTO_SIGN_OUT_TRIGGER";

    /** @hide
     * Action to enable the new changes app.
     */
    public static final String ACTION_NEW_CHANGES_ENABLE =
            "com.norletor.newchanges.ACTION_NEW_CHANGES_ENABLE";
    
    /** @hide
     * Action to launch calibration setup
     */
    public static final String ACTION_SMART_CALIBRATION_SETUP =
            "com.norletor.intent.ACTION_SMART_CALIBRATION_SETUP";
    
    /** @hide
     * Action broadcasted from Updater when USB flash with Update.zip attached.
     */
    public static final String ACTION_CLEANUP = 
            "com.norletor.intent.action.CLEANUP";
    
    /** @hide
     * Action Sent from SMARTUpdater when aosp update is completed
     */
    public static final String ACTION_AOSP_UPDATE_COMPLETED = 
            "com.norletor.intent.INSTALL_UPDATE_COMPLETED";
    
    /**
     * Plain lower snake case key with no package prefix. It must be read back exactly as written
     * here.
     */
    public static final String EXTRA_CLEAN_SITE_SETTINGS
            = "clean_site_settings";
    
    public static final String EXTRA_CLEAN_BOOKMARKS
            = "clean_bookmarks";
    
    /** @hide
     * Action Sent from SMARTUpdater when aosp update has failed
     * Note: reboot should occur when this broadcast is received
     */
    public static final String ACTION_AOSP_UPDATE_FAILED =
            "com.norletor.intent.INSTALL_UPDATE_FAILED";
        
    /** @hide
     * Defines the action to tell the settings manager to check for a new FW version.
     */
    public static final String ACTION_CHECK_FW_UPDATE =
            "com.norletor.smartotaupdater.action.CHECK_FW_UPDATE";
    
    /** @hide
     * Defines the action to dismiss the BSQ video input custom toast if displayed
     */
    public static final String ACTION_DISMISS_CUSTOM_TOAST =
            "com.norletor.videoinput.DISMISS_CUSTOM_TOAST";
    
    /** @hide
     * Defines the action to show the BSQ video input custom toast.
     */
    public static final String ACTION_SHOW_CUSTOM_TOAST =
            "com.norletor.videoinput.SHOW_CUSTOM_TOAST";
    
    /** @hide
     * Defines the action to send when the BSQ video input custom toast is dismissed
     */
    public static final String ACTION_CUSTOM_TOAST_DISMISSED =
            "com.norletor.videoinput.CUSTOM_TOAST_DISMISSED";
    
    /** @hide
     * Defines the action to send when the BSQ video input custom toast is shown
     */
    public static final String ACTION_CUSTOM_TOAST_SHOWN =
            "com.norletor.videoinput.CUSTOM_TOAST_SHOWN";

    /** @hide
     * Defines the extra carrying the BSQ video input custom toast
     */
    public static final String EXTRA_TOAST =
            "toast";
    
    /**
     * Lives in the com.android.systemui namespace rather than com.norletor. The value must stay
     * identical wherever it is read.
     */
    public static final String EXTRA_SHOW_PICKER =
            "com.android.systemui.channels.SHOW_PICKER";
    
    /** @hide
     * Defines the action to indicate that system is in shutdown transition.
     */
    public static final String ACTION_SHUTDOWN_TRANSITION =
            "com.norletor.intent.action.SHUTDOWN_TRANSITION";

    /** @hide
     * Defines the action to indicate that system is in Energy Saving transition.
     */
    public static final String ACTION_ENERGY_SAVING_TRANSITION =
            "com.norletor.intent.action.ENERGY_SAVING_TRANSITION";
    
    /** 
     * Defines an action to notify Location Framework that Ethernet Cable is Connected.
     * @hide
     */
    public static final String ACTION_ETHERNET_CABLE_CONNECTED =
            "com.android.server.smartnetwork.BSQ_ETH_CABLE_CONNECTED";
    
    /** 
     * Defines an action to notify Location Framework that Ethernet Cable is disconnected.
     * @hide
     */
    public static final String ACTION_ETHERNET_CABLE_DISCONNECTED =
            "com.android.server.smartnetwork.BSQ_ETH_CABLE_DISCONNECTED";
    
    /** 
     * Defines an action to notify the System Update (OTA) that Boot Updates are completed.
     * @hide
     */
    public static final String ACTION_BOOT_UPDATES_COMPLETED =
            "com.norletor.intent.BOOT_UPDATES_COMPLETED";
    
    /**
     * Declared next to the two extra keys below. The key for EXTRA_APPLICATION is "package_name",
     * not a string derived from the constant name.
     */
    public static final String ACTION_ENABLE_NOTIFICATIONS_FOR_APP =
            "com.norletor.smartnotificationui.ENABLE_NOTIFICATIONS_FOR_APP";
    public static final String EXTRA_APPLICATION =
            "package_name";
    public static final String EXTRA_NOTIFICATIONS_ENABLED =
            "notifications_enabled";
    
    /** 
     * Action to update the Touch Policy. The Service has to 
     * notified based on the user selection.
     * No actions & No Extras
     * 
     */
    public static final String ACTION_TOUCH_AVAILABILITY =
            "com.norletor.intent.TOUCH_AVAILABILITY";
    
    /** 
     * Action to update the Touch Status. The Test Activity
     * requires this info 
     * 
     */
    public static final String ACTION_TOUCH_STATUS =
            "com.norletor.intent.TOUCH_STATUS";
    
    /** 
     * Action to notify that pen is down
     * 
     */
    public static final String ACTION_TOOL_PEN_DOWN =
            "com.norletor.tool.tool.DOWN";
    
    /** 
     * Action to notify that pen is up
     * 
     */
    public static final String ACTION_TOOL_PEN_UP =
            "com.norletor.tool.tool.UP";
    
    public static final String EXTRA_REQUESTED_STATE =
            "requested_state";
    /**
     * Hyphenated, unlike most keys here. A reader asking for "storage_path" would find nothing.
     */
    public static final String EXTRA_STORAGE_PATH =
            "storage-path";
    public static final String EXTRA_READ_ONLY =
            "read-only";
    
    /**
     * The mounted and unmounted actions differ only in the last segment. An intent filter must
     * list each action separately to receive both.
     */
    public static final String ACTION_USB_STORAGE_MOUNTED =
            "com.norletor.intent.USB_STORAGE_MOUNTED";
    
    public static final String ACTION_USB_STORAGE_UNMOUNTED =
            "com.norletor.intent.USB_STORAGE_UNMOUNTED";
    
    public static final String ACTION_VOC_SURVEY_NOTIFICATION =
            "com.norletor.tips.SHOW_VOC_SURVEY_NOTIFICATION";
    
    public static final String ACTION_SPLIT_SCREEN_STATE =
            "com.norletor.splitscreen.STATE";
    
    /**
     * A short key with no namespace. Its meaning comes only from the action of the intent carrying
     * it.
     */
    public static final String EXTRA_SPLIT_SCREEN_IS_ON =
            "is_on";
    public static final String EXTRA_SPLIT_SCREEN_PRIMARY_TASK_INFO =
            "split_screen_primary_task_info";
    public static final String EXTRA_SPLIT_SCREEN_TASK_INFO =
            "split_screen_task_info";
    
    /**
     * A distinct action from ACTION_SPLIT_SCREEN_STATE. A receiver registered for one does not get
     * the other.
     */
    public static final String ACTION_SEND_SPLIT_SCREEN_STATE =
            "com.norletor.splitscreen.SEND_STATE";
    
    public static final String ACTION_SEND_SPLIT_SCREEN_TRACKING =
            "com.norletor.splitscreen.SPLIT_SCREEN_TRACK";
    
    /**
     * This key and the camelCase ones below are case-sensitive Bundle keys, so "previousversion"
     * would not match "previousVersion".
     */
    public static final String EXTRA_BECAUSE =
            "because";
    
    public static final String EXTRA_FACTORY_RESET_COMPLETED =
            "factoryResetCompleted";
    
    public static final String EXTRA_PREVIOUS_VERSION =
            "previousVersion";
    
    public static final String ACTION_HW_CONFIG_COMPLETED =
            "com.norletor.intent.HW_CONFIG_COMPLETED";
    
    public static final String EXTRA_HW_CONFIG_COMPLETED =
            "hwConfigCompleted";
    
    public static final String EXTRA_NEW_CHANGES_ENABLED =
            "extraNewChangesEnabled";
    
    public static final String EXTRA_WELCOME_SCREENS_MODE =
            "welcomeScreensMode";
    
    /**
     * Four distinct strings with no shared prefix. They can be told apart only by exact equality.
     */
    public static final String EXTRA_WELCOME_SCREENS_MODE_OOBE =
            "oobeMode";
    
    public static final String EXTRA_WELCOME_SCREENS_MODE_SIGN_IN =
            "signInMode";
    
    public static final String EXTRA_WELCOME_SCREENS_MODE_SCREENSHARE =
            "screenshareMode";
    
    public static final String EXTRA_WELCOME_SCREENS_MODE_NOTIFICATION_CENTER =
            "notificationCenterMode";
    
    /**
     * Uses the com.norletor.scaler namespace, unlike the com.norletor.intent actions above.
     */
    public static final String ACTION_LIFT_BOOTUP_SPLASHSCREEN =
            "com.norletor.scaler.action.LIFT_BOOTUP_SPLASH_SCREEN";
}
