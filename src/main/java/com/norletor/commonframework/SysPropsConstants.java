package com.norletor.commonframework;

/**
 * @hide This class is a wrapper class for global system properties.
 */

public final class SysPropsConstants {

    /**
     * Panel codename system property.
     */
    public final static String PANEL_CODENAME = "ro.sys.panel.codename";

    /**
     * Panel size system property.
     */
    public final static String PANEL_SIZE = "ro.sys.panel.size";

    /**
     * Panel subfamily system property.
     */
    public final static String PANEL_SUBFAMILY = "ro.sys.panel.subfamily";

    /**
     * Panel model system property.
     */
    public final static String PANEL_MODEL = "ro.sys.panel.model";

    /**
     * Panel notes system property.
     */
    public final static String PANEL_NOTES = "ro.sys.panel.notes";

    /**
     * System property for Proximity Timeout.
     * @hide
     */
    public final static String PERSIST_PROXIMITY_TIMEOUT = "persist.smart.proximity_timeout";

    /**
     * Log level system property.
     * @hide
     */
    public final static String PERSIST_LOG_LEVEL = "persist.smart.config.debuggable";

    /**
     * NFC system property for minimum API operation timeout.
     * @hide
     */
    public final static String PERSIST_NFC_API_MIN_OPER_TIMEOUT_MS = "persist.smart.nfc.api_min_tmo";

    /**
     * NFC system property for MCU operation timeout property.
     * @hide
     */
    public final static String PERSIST_NFC_MCU_OPER_TIMEOUT_MS = "persist.smart.nfc.mcu_op_tmo";

    /**
     * NFC system property for USB emulation property.
     * @hide
     */
    public final static String PERSIST_NFC_USB_EMULATION = "persist.smart.nfc.usb_emulation";

    /**
     * NFC system property for USB auto unmount property.
     * @hide
     */
    public final static String PERSIST_NFC_USB_AUTO_UNMOUNT_PROP = "persist.smart.nfc.usb_unmount";

    /**
     * Wifi system property for network standby auto recovery.
     * @hide
     */
    public final static String PERSIST_SMART_WIFI_STANDBY_RECOVERY_PROP = "persist.smart.wifi.sleep_rec";
    
    /**
     * Wifi system property for CVT Sleep network standby auto recovery.
     * @hide
     */
    public final static String PERSIST_SMART_WIFI_CVTE_STANDBY_RECOVERY_PROP = "persist.smart.wifi.cvt_sleep_rec";

    /**
     * Wifi system property for wifi device auto recovery.
     * @hide
     */ 
    public final static String PERSIST_SMART_WIFI_DEVICE_RECOVERY_PROP = "persist.smart.wifi.device_rec";

    /**
     * Wifi system property for STA reconnection in wpa supplicant.
     * @hide
     */ 
    public final static String PERSIST_SMART_WPA_SUP_STA_RECONNECT = "persist.smart.wpa_sup.sta.rec";

    /**
     * Hardware Picker system property.
     * @hide
     */
    public final static String HARDWARE_PICKER_ENABLED = "sys.norletor.hw_picker_enabled";

    /**
     * Country Code state System property.
     * @hide
     */
    public final static String PERSIST_COUNTRY_CODE_STATE = "persist.country.code.state";

    /**
     * HDMI CEC driver status system property.
     * @hide
     */
    public final static String PERSIST_HDMI_CEC_STATUS = "persist.hdmi.cec.status";

    /**
     *  Return to input Lobby Enabled system property.
     * @hide
     */
    public final static String PERSIST_RETURN_TO_INPUT_LOBBY_ON = "persist.input.returntoinputlobby";

    /**
     * Holds only property name constants and is never instantiated. Changing a name changes which
     * stored property is read, and values already saved under the old name are no longer found.
     */
    private SysPropsConstants() {
    }
}
