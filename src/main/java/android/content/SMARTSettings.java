package android.content;

/** @hide */
public final class SMARTSettings {

    /**
     * These are only key names and values; the settings table each key is used with decides where
     * it is stored, and keys match exactly. Inside SMARTSettings the nested System class shadows
     * java.lang.System, so code here must write java.lang.System in full.
     */
    public static final String SMART_BOARD_PID = "SMART_BOARD_PID";

    /**
     * Default for the CCB_MINIMIZE_ENABLED key. That key contains spaces and capitals and must be
     * written exactly, spaces included.
     */
    public static final int CCB_MINIMIZE_ENABLED_DEFAULT = 0;

    // Mode of standby (Efficient or Fast Wake)
    public static final int ECO_STANDBY_MODE_STANDBY_S3 = 0; // Efficient ("Default" in Kernel)
    /**
     * Only 0 and 1 are defined here. The values are plain ints, so nothing in this class rejects
     * others.
     */
    public static final int ECO_STANDBY_MODE_POWERSAVE_S5 = 1; // Fast Wake ("Powersave" in Kernel)

    // Tablet Home Button Modes
    public static final int HOME_BUTTON_MODE_DEFAULT = 1;
    /**
     * Home button modes start at 1. No mode is defined for 0.
     */
    public static final int HOME_BUTTON_MODE_CURTAIN = 2;
    public static final int HOME_BUTTON_MODE_WIDGET = 3;

    /**
    * Global System Settings
    */
    public static final class Global {

        public static final String SHOW_PASSWORD = "global_show_password";

        // SMART Settings Keys
        public static final String CCB_MINIMIZE_ENABLED = "Command Bar minimize for external apps";
        public static final String PALM_ERASE_DISABLE_STATUS = "palm_erase_disable_status";
        public static final String NFC_ENABLED = "nfc_enabled";
        public static final String PEN_PRESSURE_SENSITIVITY_ENABLE_STATUS =
            "Enable Pressure Sensitive Pen";

        /**
         * Same strings as Secure.USER_SETUP_COMPLETE and Secure.DAYONE_SETUP_COMPLETE. Entries in
         * the global and secure tables are separate, so writing one does not change the other.
         * "user_setup_complete" is also the key Android itself uses in Settings.Secure.
         */
        public static final String USER_SETUP_COMPLETE = "user_setup_complete";
        public static final String DAYONE_SETUP_COMPLETE = "dayone_setup_complete";
        public static final String CLEAN_UP_THIRD_PARTY_APPS = "clean_up_third_party_apps";

        // Application Launcher App store setting
        public static final String HOME_SCREEN_LAUNCHER_ALLOW_APP_STORE =
                    "home_screen_launcher_allow_app_store";

        /**
         * Inactivity sign out delay in ms
         * @hide
         */
        public static final String INACTIVITY_SIGN_OUT_DELAY = "inactivity_sign_out_delay";

        /**
         * VOC Survey notification time in ms
         * @hide
         */
        public static final String VOC_SURVEY_NOTIFICATION_TIME =
            "voc_survey_notification_time";

        /**
         * VOC Survey notification interval in ms
         * @hide
         */
        public static final String VOC_SURVEY_NOTIFICATION_INTERVAL =
            "voc_survey_notification_interval";

        public static final String IQ_PRO_LAUNCHER = "iq_pro_launcher";
        public static final String IQ_PRO_LAUNCHER_ALLOW_APP_STORE =
            "iq_pro_launcher_allow_app_store";
        public static final String IQ_PRO_LAUNCHER_SHOW_APP_DRAWER =
            "iq_pro_launcher_show_apps_drawer";

        public static final String ENABLE_AUTO_LOGIN =
            "com.norletor.enableAutoLogin";

        /** @hide */
        public static final String CALIBRATION_COMPLETE =
            "smart_calibration_complete";

        /** @hide
         * Setting for checking if the maintenance to use updated Service Region is completed
         */
        public static final String SERVICE_REGION_MIGRATION_COMPLETE = "serviceRegionMigrationComplete";

        /** @hide
         * Setting for checking if Service Region location based is enabled
         */
        public static final String ENABLE_LOCATION_BASED_SERVICE_REGION = "enableLocationBasedServiceRegion";

    }



    /**
    * Secure System Settings
    */
    public static final class Secure {

        /**
         * Namespaced with com.smart., unlike the plain keys around it.
         */
        public static final String FINGER_INKING_ENABLED = "com.smart.fingerInking";

        public static final String USER_SETUP_COMPLETE = "user_setup_complete";
        public static final String DAYONE_SETUP_COMPLETE = "dayone_setup_complete";

        /**
         * User default whiteboard path
         * @hide
         */
        public static final String WHITEBOARD_DEFAULT_PATH = "whiteboardDefaultPath";
    }

    /**
    * System (SMART specific) Settings
    */
    public static final class System {
        // SMART Settings Keys
        public static final String IQ_MODE = "smart_iq_mode";
        public static final String HOME_BUTTON_MODE = "home_button_mode";
        public static final String HOME_BUTTON_BRIGHTNESS = "rte56_hb_brightness";
        public static final String HOME_BUTTON_SENSITIVITY = "rte56_hb_sensitivity";
        /**
         * The minimum and maximum brightness keys are separate entries. Nothing here keeps the
         * minimum at or below the maximum.
         */
        public static final String HOME_BTN_MIN_BRIGHTNESS = "homebtn_min_brightness";
        public static final String HOME_BTN_MAX_BRIGHTNESS = "homebtn_max_brightness";
        public static final String ECO_STANDBY_MODE = "eco_standby_mode";
        public static final String DISPLAY_OFF_TIMER = "eco_screen_off_timeout";
        public static final String ENERGY_SAVER_TIMER = "eco_energy_saver_timeout";
        public static final String ECO_EXTERNAL_INPUTS = "eco_external_inputs";
        public static final String DEFAULT_INPUT = "smart_default_input";

        /**
        * Audio Setting Keys
        * @hide
        */
        public static final String AUDIO_VOLUME = "AUDIO_VOLUME";
        /**
         * The audio keys are upper case, unlike most other keys in System, and lookups are
         * case-sensitive.
         */
        public static final String AUDIO_MUTE = "AUDIO_MUTE";
        public static final String AUDIO_BALANCE = "AUDIO_BALANCE";
        public static final String AUDIO_TREBLE = "AUDIO_TREBLE";
        public static final String AUDIO_BASS = "AUDIO_BASS";
        public static final String AUDIO_INTERNAL_SPEAKERS_ENABLED = "AUDIO_INTERNAL_SPEAKERS_ENABLED";
        public static final String AUDIO_INTERNAL_SUBWOOFER_ENABLED = "AUDIO_INTERNAL_SUBWOOFER_ENABLED";
        public static final String AUDIO_INTERNAL_SUBWOOFER_OUTPUT_PROFILE = "AUDIO_INTERNAL_SUBWOOFER_OUTPUT_PROFILE";
        public static final String AUDIO_EXTERNAL_SPEAKERS_ENABLED = "AUDIO_EXTERNAL_SPEAKERS_ENABLED";
        public static final String AUDIO_INTERNAL_MICROPHONES_ENABLED = "AUDIO_INTERNAL_MICROPHONES_ENABLED";
        public static final String AUDIO_INTERNAL_MICROPHONES_VOLUME = "AUDIO_INTERNAL_MICROPHONES_VOLUME";
        public static final String AUDIO_INTERNAL_MICROPHONES_ECHO_CANCELLATION = "AUDIO_INTERNAL_MICROPHONES_ECHO_CANCELLATION";
        public static final String AUDIO_INTERNAL_MICROPHONES_NOISE_SUPPRESSION = "AUDIO_INTERNAL_MICROPHONES_NOISE_SUPPRESSION";
        public static final String AUDIO_INTERNAL_MICROPHONES_NON_LINEAR_PROCESSING = "AUDIO_INTERNAL_MICROPHONES_NON_LINEAR_PROCESSING";
        public static final String AUDIO_INTERNAL_MICROPHONES_AUTOMATIC_GAIN = "AUDIO_INTERNAL_MICROPHONES_AUTOMATIC_GAIN";
        public static final String AUDIO_FREEZE_CONTROLS = "AUDIO_FREEZE_CONTROLS";


        /**
         * "screen_brightness" is the same key Android's Settings.System uses. Used with that
         * table, it names the platform brightness entry.
         */
        public static final String SCREEN_BRIGHTNESS = "screen_brightness";

        /** @hide
         * 0 -> Screen contrast set by user.
         * 1 -> Screen contrast set automatically by sensors.
         */

        public static final String AUTO_CONTRAST = "auto_contrast";

        /** @hide */
        public static final String SCREEN_CONTRAST = "screen_contrast";

        /**
         * 0 -> Inactivity Timeout Control is off
         * 1 -> Inactivity Timeout is on and standby if no activity in time set
         * @hide
         */
        public static final String INACTIVITY_TIMEOUT = "inactivity_timeout";

        /**
         * 0 -> Disable Proximity to ON behavior
         * 1 -> Enable Proximity to ON behavior
         * @hide
         */
        public static final String PROXIMITY_TO_ON = "proximity_to_on";

        /**
         * Setting Version
         * 0  -> Kernel
         * 1  -> CEC
         * 2  -> Audio DSP
         * ..
         * etc.
         * @hide
         */
        public static final String SETTINGS_VERSION = "smart_settings_version";

        public static final String ALLOW_CEC_STANDBY = "allow_cec_standby";

        /** @hide */
        public static final String HDMI1_INPUT_FORMAT = "hdmi1_input_format";
        /** @hide */
        public static final String HDMI2_INPUT_FORMAT = "hdmi2_input_format";
        /** @hide */
        public static final String HDMI3_INPUT_FORMAT = "hdmi3_input_format";
        /** @hide */
        public static final String HDMI_OUTPUT = "hdmi_output";
        
        /**
         * The WOS and WOL keys differ by a single letter, so check which one is meant before
         * editing.
         */
        public static final String WOS_ENABLE_STATUS = "wos_enable_status";
        public static final String WOL_ENABLE_STATUS = "wol_enable_status";
    }

}
