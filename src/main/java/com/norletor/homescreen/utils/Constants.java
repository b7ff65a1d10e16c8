/*
 * Gathers shared string, number and regex constants for the home screen, plus lazily cached
 * storage directory paths. Several values are built from others when the class loads, such as the
 * URIs from their authorities and the file-name regexes from WORD_NOTEBOOK and WORD_PDF, so
 * editing a base value changes every value built from it. The three directory getters each fetch a
 * path from SMARTDirs on first call and keep it in a static field; getDefaultFilesDirForUser picks
 * between two of them by user.
 */
package com.norletor.homescreen.utils;

import android.os.Environment;

import com.norletor.commonframework.SMARTDirs;
import com.norletor.commonframework.SMARTUserHandle;

import java.io.File;

public final class Constants {
    /**
     * Group 1 is the base name and group 2 the number in the final brackets: for "report(2)" they
     * are "report" and "2". The $ means the brackets must end the string, so "report(2).pdf" does
     * not match.
     */
    public static final String BRACKET_DIGIT_BRACKET = "(.*)\\((\\d+)\\)$"; //name(1), name(2), etc
    public static final String DOT_AND_ANY_DIGITS = ".\\d+?"; // name.1, name.2, etc

    /**
     * Matches a literal dot followed by one or more digits, such as ".12" inside "name.12".
     */
    public static final String ANY_SYMBOLS_DOT_AND_NUMBER = "\\.\\d+";
    static final char CHAR_DOT = '.';

    /**
     * Same character as CHAR_DOT, as the one-character String ".".
     */
    public static final String DOT = String.valueOf(CHAR_DOT);
    public static final String SEPARATOR = File.separator;
    public static final String CONTENT = "content";

    public static int DEFAULT_RECENT_MAX = 8;

    /**
     * 10 * 1000 gives 10000 milliseconds.
     */
    public static final long DELETE_APP_INSTALL_DELAY_MS = 10 * 1000;
    public static final long SHOW_LOCKING_REQUEST_DIALOG_DELAY_MS = 200;
    public static final long SHOW_LOCKING_ERROR_DIALOG_DELAY_MS = 400;
    public static final long SHOW_DIALOG_DELAY_MS = 50;

    public static final int REQUEST_LOCKING_TIMEOUT = 25;
    /**
     * 30 * 1000 gives 30000; REQUEST_LOCKING_TIMEOUT above is a bare 25 with no scale factor.
     */
    public static final int REQUEST_UNLOCKING_DIALOG_TIMEOUT = 30 * 1000;
    public static final int UNDEF_CHILD_ID = -1;

    public static final int EMPTY_TILE_COUNT_FOR_TIPS_VIEW = 4;
    public static final int EMPTY_TILE_COUNT_FOR_CS_REQUEST_ERROR = 24;

    public static final int VIDEO_TRANSITION_APP_ID = 1;
    public static final int NOTIFICATION_TOAST_DEFAULT_DURATION = 5 * 1000;
    public static final long ROOT_PATH_VIEW_ID = -200;


    public static final String NBP_AUTHORITY = "vnd.smart.notebookplayer";
    public static final String NBP_BASE_URI = "content://" + NBP_AUTHORITY;
    public static final String NBP_LOCAL_HOST = NBP_BASE_URI + ".local";
    public static final String NBP_CS_HOST = NBP_BASE_URI + ".cs";
    public static final String KAPP_AUTHORITY = "com.norletor.enw.kapp.whiteboard";
    public static final String KAPP_BASE_URI = "content://" + KAPP_AUTHORITY;
    public static final String KAPP_FILE_URI = KAPP_BASE_URI + "/entries";

    public static final String NBP_FILE_EXT = ".notebook";
    public static final String CRT_FILE_EXT = ".crt";
    public static final String CER_FILE_EXT = ".cer";
    public static final String PDF_FILE_EXT = ".pdf";
    public static final String P12_FILE_EXT = ".p12";
    public static final String PEM_FILE_EXT = ".pem";
    public static final String PNG_FILE_EXT = ".png";

    public static final String WORD_NOTEBOOK = "notebook";
    public static final String WORD_PDF = "pdf";
    /**
     * Captures base name, bracketed number, extension with its dot, and extension word:
     * "lesson(3).notebook" gives "lesson", "3", ".notebook" and "notebook". "lesson(3).lpp" does
     * not match, since only the two words built in are allowed.
     */
    public static final String NOTEBOOK_PDF_REGEXP = "(.*)\\((\\d+)\\)(\\.(" + WORD_NOTEBOOK + "|" + WORD_PDF + "))$";
    /**
     * Matches any name ending in .notebook, .pdf or .lpp, with group 1 the whole name; as a plain
     * Java pattern it is case-sensitive, so "A.PDF" does not match.
     */
    public static final String KNOWN_FILES_REGEXP = "(.*\\.(" + WORD_NOTEBOOK + "|" + WORD_PDF + "|lpp))$";

    public static final String KAPP_FILE_THUMB = "/thumbnail";
    public static final String KAPP_FILE_CONTENT = "/content";

    /**
     * Evaluates to "/thumbnail.autosave"; the content form below is "/content.autosave".
     */
    public static final String KAPP_FILE_THUMB_AUTOSAVE = KAPP_FILE_THUMB + ".autosave";
    public static final String KAPP_FILE_CONTENT_AUTOSAVE = KAPP_FILE_CONTENT + ".autosave";
    public static final String NBP_MIME_TYPE = "application/x-norletor-notebook";
    public static final String WHITEBOARD = "whiteboard";
    public static final String ACETATE = "acetate";
    public static final String WHITEBOARD_MIME_TYPE = "vnd.smart.kapp.lobby.whiteboard/kapp-keyframe/Whiteboard";
    public static final String KAPP_MIME_TYPE = "vnd.smart.kapp.lobby.whiteboard/kapp-keyframe";
    public static final String CHROMIUM_RECENTS_URI = "org.chromium.chrome/recent";
    /**
     * Holds the very same string as CHROMIUM_RECENTS_URI, so the two always compare equal.
     */
    public static final String MIME_TYPE_CHROMIUM_RECENT = CHROMIUM_RECENTS_URI;
    public static final String THUMBNAIL = "thumbnail";
    public static final String WHITEBOARD_IMAGE_SERVICE = "com.norletor.enw.kapp.ImageService";
    public static final String NOTEBOOK_PLAYER_IMAGE_SERVICE =
            "com.norletor.notebookplayer.services.imagegeneratorservice.ImageGeneratorService";

    public static final float DIMMED = 0.2f;
    public static final float NOT_DIMMED = 1.0f;

    public static final float DIMMED_TOOLBAR_OPACITY = 0.6f;

    public static final float LIGHT_BACKGROUND_OPACITY = 1.0f;
    public static final float DARK_LIGHT_BACKGROUND_OPACITY = 0.2f;
    public static final float DARK_BACKGROUND_OPACITY = 0.1f;
    public static final float MEDIUM_BACKGROUND_OPACITY = 0.5f;

    public static final String NEW_LINE = "\n";

    public static final String SIGNIN_URL = "signin.example";

    public static final String APPLY_TO_ALL = "apply_to_all";
    public static final String ID_BUTTON_LOCK_SCREEN = "button_lock_screen";

    public static final String MAIN_ACTIVITY_CLASS = ".MainActivity";

    public static final String SMART_LUMIO_PACKAGE_NAME = "com.norletor.lumio";

    public static final String TOOL_EXPLORER_PACKAGE =
            "com.norletor.iq.toolexplorer.StampCustomizer";
    public static final String INTENT_REFRESH_FILES_LIBRARY =
            "com.norletor.homescreen.refreshfileview";

    /**
     * Directory where Windows saves files from internal storage to usb drive
     */
    public static final String SYSTEM_VOLUME_INFO = "system volume information";
    public static final String SYSTEM_VOLUME_DIR = "system volume";
    public static final String LOST_DIR = "lost.dir";
    public static final String ANDROID_DIR = "Android";

    /**
     * Path caches filled on first use by the getters below; null means not yet fetched.
     */
    private static String sharedFilesDir = null;
    private static String privateFilesDir = null;
    private static String privateTempDir = null;

    /**
     * On the first call stores the path from SMARTDirs and creates the directory, with parents,
     * when it is missing. Later calls return the cached string without checking the disk again, so
     * a directory removed afterwards is not recreated here.
     */
    public static String getSMARTSharedFilesDir() {
        if (sharedFilesDir == null) {
            sharedFilesDir = SMARTDirs.getSMARTSharedFilesDir();
            final File sharedFile = new File(sharedFilesDir);
            if (!sharedFile.exists()) {
                sharedFile.mkdirs();
            }
        }
        return sharedFilesDir;
    }

    /**
     * Unlike the shared and temp getters, this one caches the path but never creates the
     * directory.
     */
    public static String getSMARTAccountFilesDir() {
        if (privateFilesDir == null) {
            privateFilesDir = SMARTDirs.getSMARTBoardFilesDir();
        }
        return privateFilesDir;
    }

    public static String getSMARTAccountTempFilesDir() {
        if (privateTempDir == null) {
            privateTempDir = SMARTDirs.getSMARTBoardTempDir();
            final File tempFile = new File(privateTempDir);
            if (!tempFile.exists()) {
                tempFile.mkdirs();
            }
        }
        return privateTempDir;
    }

    /**
     * The default user gets the shared directory; any other user gets the account directory, which
     * may not exist yet since its getter creates nothing.
     */
    public static String getDefaultFilesDirForUser() {
        return (SMARTUserHandle.isDefaultUser() ? getSMARTSharedFilesDir() : getSMARTAccountFilesDir());
    }

    /**
     * Asks the platform for the public Downloads directory on every call, without caching, and
     * returns its absolute path; nothing is created on disk.
     */
    public static String getDownloadsDir() {
        final File downloads = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS);
        return downloads.getAbsolutePath();
    }

    public static final String APTOIDE_BETA_FEATURE = "aptoide";
    public static final String APTOIDE_PACKAGE = "cm.aptoide.pt";

    public static final String TIPS_APP_BETA_FEATURE = "tips_app";

    public static final String NO_NETWORK_HOME_FRAGMENT_TAG = "NO_NETWORK_HOME_FRAGMENT_TAG";
    public static final String NO_NETWORK_FILES_FRAGMENT_TAG = "NO_NETWORK_FILES_FRAGMENT_TAG";
    public static final String NO_NETWORK_APPS_FRAGMENT_TAG = "NO_NETWORK_APPS_FRAGMENT_TAG";


    public static final String SHARED_WHITEBOARD_URI = "WHITEBOARD_SHARED";
    public static final String FOLDER = "FOLDER";
    public static final String WB_NEW_URI = "WHITEBOARD_NEW";
    public static final String CONTENT_SCHEMA = "content://";
    public static final String SHOUT_IT_OUT_URI = "SHOUT_IT_OUT_NEW";
    public static final String READY_MADE_ACTIVITIES_URI = "READY_MADE_ACTIVITIES";

    //Certificate installation
    public static final String CERT_EXTRA_NAME = "CERT";
    public static final String CERT_EXTRA_PKCS12 = "PKCS12";
    public static final String CERT_ACTION_INSTALL = "android.credentials.INSTALL";
    public static final String CERT_X509_MIME_TYPE = "application/x-x509-ca-cert";
    public static final String CERT_PKIX_MIME_TYPE = "application/pkix-cert";
    public static final String CERT_PKCS12_MIME_TYPE = "application/x-pkcs12";
    public static final String CERT_PEM_MIME_TYPE = "application/x-pem-file";
    public static final String CERT_INSTALLER_PACKAGE_NAME = "com.android.certinstaller";
    public static final String CERT_INSTALLER_CLASS_NAME = "com.android.certinstaller.CertInstallerMain";
    public static final int CERT_EXTRA_MAX_BUFFER_SIZE = 50 * 1024; //50KB
    public static final String FILE_SCHEMA = "file://";


    public static final String CSMANIFEST_FILE_NAME = "csmanifest";
    public static final String CSMANIFEST_ATTRIBUTE_CSID = "csId";
    public static final String CSMANIFEST_RESOURCE_TAG = "resource";

    //notebook player creation type
    public static final String CREATE_TYPE_KEY = "com.norletor.notebookplayer.intent.extra.CREATE_TYPE";
    public static final String CREATE_TYPE_AUTO_OPEN_TEMPLATES = "AUTO_OPEN_TEMPLATES";
    public static final String CREATE_TYPE_EXTENDED_WHITEBOARD = "EXTENDED_WHITEBOARD";
    public static final String CREATE_TYPE_SHARED_WHITEBOARD = "SHARED_WHITEBOARD";
    public static final String CREATE_TYPE_SIO = "SIO";

    public static final int LUMIO_MAX_MOVE_COUNT = 20;

}
