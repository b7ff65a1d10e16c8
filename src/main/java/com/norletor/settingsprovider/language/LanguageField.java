package com.norletor.settingsprovider.language;

/**
 * This class holds only string constants: broadcast actions, field ids and data keys for language
 * and ink-to-text settings.
 */
public class LanguageField
{
    /**
     * It is a intent broadcast when the value of the setting Settings.System.SYSTEM_LANGUAGE_SETTINGS_PROPERTY.CurrentSystemLanguage
     * is changed.
     */
    public static final String SYSTEM_LANGUAGE_ENABLED = "com.norletor.intent.action.SystemLanguageEnabled";
    /**
     * Action strings are matched exactly by senders and receivers, so their values must not
     * change.
     */
    public static final String NOTIFICATION_RECEIVER = "com.norletor.intent.action.NotificationReceiver";
    /** Extra field: Field ID to reset the user-selected system language to default. **/
    public static final String FIELD_ID_RESET = "LanguageReset";
    /** Extra field: String. Show hand writing option. **/
    public static final String FIELD_ID_INK_TO_TEXT_LANGUAGE_LIST = "InkToTextLanguageList";
    /** Extra field: String. Set the ink language. **/
    public static final String FIELD_ID_INK_TO_TEXT_SET_LOCALE = "InkToTextSetLocale";
    /** Extra field: String. Ink to text is uninstalled. **/
    public static final String FIELD_ID_INK_TO_TEXT_UNINSTALL = "InkToTextUninstall";
    /** Extra field: String. Ink to text is installed. FIELD_ID_INK_TO_TEXT_LANGUAGE_LIST will also be returned. **/
    public static final String FIELD_ID_INK_TO_TEXT_INSTALL = "InkToTextInstall";
    /** Extra field: String. Send the update request of system information to Settings provider.
     * This will let provider to query the latest status of language pack to Settings page.
     * All keys with prefix FIELD_ID_INK_TO_TEXT will be set. **/
    public static final String FIELD_ID_UPDATE_REQUEST = "LanguageInkToTextUpdateRequest";

    /**
     * The other side reads these keys by their literal values. Renaming the Java constant is
     * harmless, but changing the string is not.
     */
    public static final String KEY_STATUS = "status";
    public static final String KEY_VERSION = "version";
    public static final String KEY_SIZE = "size";
    public static final String KEY_LOCALE = "locale_id";
    public static final String KEY_IS_CURENT = "isCurrent";
}
