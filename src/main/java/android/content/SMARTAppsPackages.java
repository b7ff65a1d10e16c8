package android.content;

/**
 * Common source for SMART package names
 */
public final class SMARTAppsPackages {

    // Home screen Activity
    public static final String HOME_SCREEN_PACKAGE_NAME = "com.norletor.homescreen";

    // smartMirror Activity
    public static final String SMART_DISPLAY_NOTE_PACKAGE_NAME = "com.norletor.smartmirror";
    
    // Chromium browser app
    public static final String CHROMIUM_PACKAGE_NAME = "org.chromium.chrome";

    // Tips Activity
    public static final String SMART_TIPS_PACKAGE_NAME = "com.norletor.tips";

    // Updater Activity
    public static final String SMART_UPDATER_PACKAGE_NAME = "com.norletor.kappsystemupdater";

    /**
     * Falls under NORLETOR_PACKAGE_PREFIX like the other com.norletor. names here.
     */
    public static final String SMART_REGION_PACKAGE_NAME = "com.norletor.smartregion";

    // SMART Ink app
    public static final String SMART_INK_PACKAGE_NAME = "com.norletor.smartink";

    // Notebook player app
    public static final String NOTEBOOK_PLAYER_PACKAGE_NAME = "com.norletor.notebookplayer";

    // New Changes Activity
    public static final String NEW_CHANGES_PACKAGE_NAME = "com.norletor.newchanges";

    // Basic settings Activity
    public static final String SMART_SETTING_PACKAGE_NAME = "com.norletor.commonsettings";

    // Screen share Activity
    public static final String SCREEN_SHARE_PACKAGE_NAME = "com.norletor.smartscreencast";


    // SMART Sensor App
    public static final String SMART_SENSOR_PACKAGE_NAME = "com.norletor.smartsensorsapp";

    // Android installer
    public static final String INSTALLER_PACKAGE_ANDROID = "com.android.packageinstaller";

    // Android launcher3
    public static final String LAUNCHER3_PACKAGE_NAME = "com.android.launcher3";

    // SMART installer
    public static final String INSTALLER_PACKAGE_SMART = "com.norletor.appsmanager";

    // SC installer
    public static final String INSTALLER_PACKAGE_SCMANAGER  = "com.usc.scmanager.v73";

    // SMART Local Settings Provider
    public static final String SMART_LOCAL_SETTINGS_PROVIDER_PACKAGE_NAME = "com.norletor.localesettingsprovider";

    // SMART Utility Settings Provider
    public static final String SMART_UTILITY_SETTINGS_PROVIDER_PACKAGE_NAME = "com.norletor.utilitysettingsprovider";

    /** Video input package name */
    public static final String VIDEO_INPUT_PACKAGE_NAME = "com.norletor.videoinput" ;

    /** SMART System UI package name */
    public static final String SMART_SYSTEM_UI_PACKAGE_NAME = "com.norletor.smartsystemui" ;

    /** Whiteboard Activity */
    public static final String WHITEBOARD_PACKAGE_NAME = "com.norletor.enw.kapp" ;

    /** SMART Sign in Activity */
    public static final String SMART_SIGNIN_PACKAGE_NAME = "com.norletor.smartsignin";

    /**
     * ANDROID APP PACKAGE NAME BEGINS HERE
     */

    /** Application package name for Android Music App **/
    static final String ANDROID_MUSIC_APP = "com.android.music";

    /** Application package name for Android Camera App **/
    static final String ANDROID_CAMERA_APP = "com.android.camera2";

    /** Application package name for Android Gallery App **/
    static final String ANDROID_GALLERY_APP = "com.android.gallery";

    /** Application package name for Android Gallery 3D App **/
    static final String ANDROID_GALLERY_3D_APP = "com.android.gallery3d";

    /** Packagename for Android Calculator App **/
    public static final String ANDROID_CALCULATOR_APP = "com.android.calculator2";

    /** Packagename for Android SystemUI **/
    static final String ANDROID_SYSTEM_UI = "com.android.systemui";

    /** Package prefixes */
    public static final String SMARTWIDGET_PACKAGE_PREFIX = "com.smart.widget.";

    /**
     * The trailing dot keeps a startsWith match inside this namespace: "com.norletor.tips"
     * matches, but a package named "com.smarttechx.tips" does not. Every com.norletor. name in
     * this class falls under this prefix. INSTALLER_PACKAGE_SCMANAGER, the com.android. names and
     * names under SMARTWIDGET_PACKAGE_PREFIX do not.
     */
    public static final String NORLETOR_PACKAGE_PREFIX = "com.norletor.";
    /**
     * Private constructor to prevent instantiation
     */
    private SMARTAppsPackages() {

    }
}
