/*
 * Exposes a settings section with three fields. Two are booleans that allow cloud drive
 * integration, stored as integers in Settings.Secure. The third is a choice of default whiteboard
 * save location, stored as a string in Settings.Secure. onCreate registers the fields, posts a
 * deferred flag update, and for non-default users subscribes to the user entitlement. Each
 * entitlement result runs through writeEntitlementSetting or writeEntitlementSettingOnFailure,
 * which enable or lock the path field and rewrite the stored path. The user's SLS choice is kept
 * apart in SharedPreferences through isSaveLocationSls, so it can be restored when the entitlement
 * allows it again. Meanwhile the stored path is forced to the board path whenever it does not.
 */
package com.norletor.homescreen.settings;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.norletor.commonframework.CommonFrameworkUtils;
import com.norletor.commonframework.SMARTUserHandle;
import com.norletor.homescreen.R;
import com.norletor.homescreen.globals.GlobalEntitlementProvider;
import com.norletor.homescreen.utils.EntitlementUtils;
import com.norletor.homescreen.utils.HomeScreenPreferences;
import com.norletor.settingsprovider.BasicSettingOption;
import com.norletor.settingsprovider.FieldInfo;
import com.norletor.settingsprovider.FieldInfoResource;
import com.norletor.settingsprovider.SettingsExtendedOption;
import com.norletor.settingsprovider.contracts.SettingsContract;
import com.norletor.settingsprovider.fields.VariableFieldAttr;
import com.norletor.settingsprovider.lockdown.LockdownBehavior;
import com.norletor.settingsprovider.providers.BaseSMARTSettingProvider;
import com.norletor.userservice.UserEntitlement;
import com.norletor.userserviceclient.EntitlementProvider;
import com.norletor.userserviceclient.UserServiceConnection;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.SerialDisposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class FilesLibrarySettingsProvider extends BaseSMARTSettingProvider {

    /**
     * Selects which Settings.Secure key getDriveIntegrationAllowed and setDriveIntegrationAllowed
     * read or write.
     */
    private enum DriveType {
        GDRIVE,
        ONEDRIVE
    }

    private static final String TAG = "FilesLibrarySettingsProvider";

    // Settings Section Properties
    private static final int PROVIDER_PRIORITY_IN_CATEGORY = 150;

    // Settings Field IDs
    public static final String FIELD_ID_FL_ALLOW_GDRIVE_INTEGRATION = "allowGoogleDriveIntegrationInFL";
    /**
     * These field IDs double as the Settings.Secure key names that hold the integration flags.
     */
    public static final String FIELD_ID_FL_ALLOW_ONEDRIVE_INTEGRATION = "allowOneDriveIntegrationInFL";
    /**
     * The path field ID is also the Settings.Secure key holding the chosen path. The second key
     * receives a duplicate copy on every setDefaultWbPath call and is never read here.
     */
    private static final String FIELD_ID_WHITEBOARD_DEFAULT_PATH = "whiteboardDefaultPath";
    private static final String FIELD_ID_WHITEBOARD_DEFAULT_PATH_SECOND = "whiteboardDefaultPath_second";

    // ---- Whiteboard default path values ----

    private static final String SLS_PATH = "SLS Files";
    /**
     * These are the stored and compared values, not display text; getFieldOptions builds the
     * labels from resources. BOARD_FILES_PATH is both the field default and the fallback written
     * when the entitlement does not allow the setting.
     */
    private static final String BOARD_FILES_PATH = "Board files";


    // ------------------- Shared Preferences Keys -------------------

    private static final String sPreferenceFileName = "WhiteboardSettingsProvider";
    /**
     * This preference file and key keep isSaveLocationSls across restarts.
     */
    private static final String sSettingName_IsSaveLocationSls = "IsSaveLocationSls";

    /**
     * It stays false until writeEntitlementSetting finds the entitlement permits the setting, so
     * the path field starts disabled.
     */
    private boolean isDefaultWbPathEnabled = false;
    /**
     * SerialDisposable.set disposes the previous subscription, so repeated subscriptions from
     * onCreate and getFieldOptions leave only one live.
     */
    private final SerialDisposable entitlementDisposable = new SerialDisposable();
    /**
     * This is the remembered user preference for SLS, which can differ from the stored path while
     * the entitlement forces the board path.
     */
    private boolean isSaveLocationSls = false;
    private FieldInfoResource defaultPathForNBFiles;
    private FieldInfoResource googleDriveField;
    private FieldInfoResource oneDriveField;
    /**
     * Assigned only for non-default users in onCreate; getFieldOptions dereferences it only under
     * the same condition.
     */
    private EntitlementProvider entitlementProvider;


    public FilesLibrarySettingsProvider() {
        super(R.string.settings_fl_section_name);
    }

    @Override
    public boolean onCreate() {
        super.onCreate();

        // If the stored path is already SLS but the preference says otherwise, the preference is
        // adopted and persisted so a later fallback to the board path still remembers SLS.
        isSaveLocationSls = isWhiteboardLocationSls();
        if (!isSaveLocationSls && isCurrentPathSls()) {
            isSaveLocationSls = true;
            saveWhiteboardLocationSLS(true);
        }

        // requireNonNull throws if the provider has no context yet.
        UserServiceConnection.initUserServiceConnection(Objects.requireNonNull(getContext()).getApplicationContext());

        // ---------- Section Properties ----------
        setIconResource(R.drawable.ic_settings_files_library_icon);
        setProviderLockdownBehavior(LockdownBehavior.Accessible);

        // ---------- Add Fields ----------
        addDefaultPathField();
        addDriveIntegrationSettingsFields();

        // update fields asynchronously
        updateFieldsAsync();

        // Only non-default users have their path control driven by entitlement. The default user
        // always takes the failure path, which forces the board path and disables the field.
        if (!SMARTUserHandle.isDefaultUser()) {
            entitlementProvider = GlobalEntitlementProvider.getProvider(getContext());
            // Results are observed on the main thread, so field flags, stored path and
            // notifications are all updated there.
            Disposable disposable = entitlementProvider.getEntitlement()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(UserEntitlementState -> {
                        // An error state is handled the same as a thrown error: fall back to the
                        // board path with the field disabled.
                        if (UserEntitlementState.isError()) {
                            Log.e(TAG, "Get Entitlement error in UserEntitlementState.");
                            writeEntitlementSettingOnFailure();
                            return;
                        }
                        writeEntitlementSettingOnSuccess(UserEntitlementState.getEntitlement());
                    }, throwable -> {
                        writeEntitlementSettingOnFailure();
                        Log.e(TAG, "Cannot get user entitlement in onCreate.", throwable);
                    });
            entitlementDisposable.set(disposable);
        } else {
            writeEntitlementSettingOnFailure();
        }

        return true;
    }

    private void addDefaultPathField() {

        // A choice field defaulting to the board path; its options come from getFieldOptions,
        // which varies them by user and locale.
        defaultPathForNBFiles = addField(FieldInfo.Type.Choice,
                FIELD_ID_WHITEBOARD_DEFAULT_PATH,
                R.string.lobby_entry_whiteboard_path,
                R.string.lobby_storage_label)
                .withDefault(BOARD_FILES_PATH)
                .withLockdownBehavior(LockdownBehavior.Accessible);
    }

    private void addDriveIntegrationSettingsFields() {
        // Both flags default to true and are invisible under lockdown;
        // configureDriveIntegrationFieldsProperty also hides them for the default user.
        googleDriveField = addField(FieldInfo.Type.Boolean,
                FIELD_ID_FL_ALLOW_GDRIVE_INTEGRATION,
                R.string.settings_fl_allow_gdrive_integration,
                R.string.settings_fl_storage_label)
                .withDefault(true)
                .withLockdownBehavior(LockdownBehavior.Invisible);

        oneDriveField = addField(FieldInfo.Type.Boolean,
                FIELD_ID_FL_ALLOW_ONEDRIVE_INTEGRATION,
                R.string.settings_fl_allow_onedrive_integration,
                R.string.settings_fl_storage_label)
                .withDefault(true)
                .withLockdownBehavior(LockdownBehavior.Invisible);
    }

    private void updateFieldsAsync() {
        // new Handler() uses the calling thread's looper, so the flag setup runs after onCreate
        // returns. It passes false, so this first configuration sends no change notifications.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                configureDefaultPathProperty();
                configureDriveIntegrationFieldsProperty(false);
            }
        });
    }

    private void configureDriveIntegrationFieldsProperty(boolean notify) {
        // Drive integration fields are hidden for the default user.
        boolean isDefaultUser = SMARTUserHandle.isDefaultUser();
        // The null checks guard against this running before the fields have been added.
        if (googleDriveField != null) {
            googleDriveField.setFlag(SettingsContract.FieldFlag.Invisible, isDefaultUser);
            if (notify) {
                notifyFieldChanged(googleDriveField.getID(), VariableFieldAttr.Flags);
            }
        }
        if (oneDriveField != null) {
            oneDriveField.setFlag(SettingsContract.FieldFlag.Invisible, isDefaultUser);
            if (notify) {
                notifyFieldChanged(oneDriveField.getID(), VariableFieldAttr.Flags);
            }
        }
    }

    @Override
    protected boolean isDisabledSection() {
        // Without a context the section is reported as enabled.
        return getContext() != null && CommonFrameworkUtils.isNoIqEnabled(getContext());
    }

    @Override
    protected int getPriorityInCategory() {
        return PROVIDER_PRIORITY_IN_CATEGORY;
    }

    /**
     * Unknown field IDs yield null.
     */
    @Override
    public Object getFieldValue(String fieldId) {
        Object returnValue = null;
        if (FIELD_ID_FL_ALLOW_GDRIVE_INTEGRATION.equals(fieldId)) {
            returnValue =  getDriveIntegrationAllowed(DriveType.GDRIVE);
        } else if (FIELD_ID_FL_ALLOW_ONEDRIVE_INTEGRATION.equals(fieldId)) {
            returnValue = getDriveIntegrationAllowed(DriveType.ONEDRIVE);
        } else if (FIELD_ID_WHITEBOARD_DEFAULT_PATH.equals(fieldId)) {
            // The storage-level flag is cleared before re-applying, so the re-application happens
            // once per change. It is applied only for freemium or expired states, and the path
            // read afterwards reflects any rewrite it made.
            if (!SMARTUserHandle.isDefaultUser() &&
                    EntitlementUtils.getSettingChangedByStorageLevel(getContext())) {
                // Whiteboard's setting changed by storage level.
                EntitlementUtils.setSettingChangedByStorageLevel(getContext(), false);
                // Re-apply the entitlement setting so the path follows the new storage level.
                EntitlementUtils.EntitlementState entitlementState = getSavedEntitlementState();
                if(EntitlementUtils.isFreemiumOrExpiredSubscription(entitlementState)) {
                    writeEntitlementSetting(entitlementState, getSavedSlsFilesStorageLevel());
                }
            }
            // Returns directly, so path reads skip the debug log below.
            return getDefaultWbPath();
        }

        Log.d(TAG, "getFieldValue key: " + fieldId + ", value: " + returnValue);
        return returnValue;
    }

    @Override
    public List<SettingsExtendedOption> getFieldOptions(String fieldId) {
        if (FIELD_ID_WHITEBOARD_DEFAULT_PATH.equals(fieldId)) {
            ArrayList<SettingsExtendedOption> options = new ArrayList<>();
            configureDefaultPathProperty();
            // In the zh_TW locale, labels are built as "category > folder" from separate
            // resources; other locales use a single resource string per option.
            boolean isZhTw = "zh_TW".equals(Locale.getDefault().toString());
            // Non-default users are offered SLS and board paths; the default user is offered the
            // board path only.
            if (!SMARTUserHandle.isDefaultUser()) {
                // The entitlement refresh is posted to the main looper, so it runs after these
                // options are returned; any path or flag change reaches the UI through
                // notifyFieldChanged.
                Handler handler = new Handler(Looper.getMainLooper());
                // Re-subscribe to refresh the entitlement state and the default whiteboard path.
                handler.post(() -> {
                    Disposable disposable = entitlementProvider.getEntitlement()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(UserEntitlementState -> {
                                if (UserEntitlementState.isError()) {
                                    Log.e(TAG, "Get Entitlement error in UserEntitlementState.");
                                    writeEntitlementSettingOnFailure();
                                    return;
                                }
                                writeEntitlementSettingOnSuccess(UserEntitlementState.getEntitlement());
                            }, throwable -> {
                                writeEntitlementSettingOnFailure();
                                Log.e(TAG, "Cannot get user entitlement in getFieldOptions.", throwable);
                            });
                    entitlementDisposable.set(disposable);
                });
                if (!isZhTw) {
                    options.add(new BasicSettingOption(SLS_PATH, getResString(R.string.sls_path)));
                    options.add(new BasicSettingOption(BOARD_FILES_PATH, getResString(R.string.board_path_signed)));
                } else {
                    String contentName = getResString(R.string.files_category_my);
                    String slsFiles = getResString(R.string.sls_files);
                    String boardFiles = getResString(R.string.files_library_board_files);
                    options.add(new BasicSettingOption(SLS_PATH, contentName + " > " + slsFiles));
                    options.add(new BasicSettingOption(BOARD_FILES_PATH, contentName + " > " + boardFiles));
                }
            } else {
                if (!isZhTw) {
                    options.add(new BasicSettingOption(BOARD_FILES_PATH, getResString(R.string.board_path_default)));
                } else {
                    String contentName = getResString(R.string.files_category_public);
                    String boardFiles = getResString(R.string.files_library_board_files);
                    options.add(new BasicSettingOption(BOARD_FILES_PATH, contentName + " > " + boardFiles));
                }
            }
            return options;
        }

        return super.getFieldOptions(fieldId);
    }

    @Override
    public boolean setFieldValue(String fieldId, Object newValue) {
        Log.d(TAG, "setFieldValue key: " + fieldId + ", value: " + newValue);
        // The integration fields expect a Boolean value.
        if (FIELD_ID_FL_ALLOW_GDRIVE_INTEGRATION.equals(fieldId)) {
            return setDriveIntegrationAllowed((Boolean) newValue, DriveType.GDRIVE);
        }
        if (FIELD_ID_FL_ALLOW_ONEDRIVE_INTEGRATION.equals(fieldId)) {
            return setDriveIntegrationAllowed((Boolean) newValue, DriveType.ONEDRIVE);
        }
        if (FIELD_ID_WHITEBOARD_DEFAULT_PATH.equals(fieldId)) {
            // Any value other than SLS_PATH counts as not SLS. The preference is persisted only
            // when it changes, and the path is written whatever the entitlement allows.
            boolean isLocationSlsPref = SLS_PATH.equals(newValue);
            if (isSaveLocationSls != isLocationSlsPref) {
                isSaveLocationSls = isLocationSlsPref;
                saveWhiteboardLocationSLS(isLocationSlsPref);
            }
            return setDefaultWbPath((String) newValue);
        }

        // Unknown field IDs are rejected.
        return false;
    }

    @Override
    public void shutdown() {
        // Disposing first stops a pending entitlement callback from touching fields after
        // shutdown.
        entitlementDisposable.dispose();
        super.shutdown();
    }

    /**
     * getInt without a default throws when the key is absent; that is caught, so an unset flag
     * reads false rather than the field default of true. Any value above 0 counts as allowed, for
     * example 1 is true and 0 is false.
     */
    private boolean getDriveIntegrationAllowed(DriveType type) {
        boolean value = false;
        try {
            String field = (type == DriveType.GDRIVE) ? FIELD_ID_FL_ALLOW_GDRIVE_INTEGRATION : FIELD_ID_FL_ALLOW_ONEDRIVE_INTEGRATION;
            value = Settings.Secure.getInt(getContext().getContentResolver(), field) > 0;
        } catch (Exception e) {
            Log.e(TAG, "Failed to read DriveIntegrationAllowed setting! type: " + type, e);
        }
        return value;
    }

    private boolean setDriveIntegrationAllowed(boolean allowed, DriveType type) {
        boolean success = false;
        try {
            String field = (type == DriveType.GDRIVE) ? FIELD_ID_FL_ALLOW_GDRIVE_INTEGRATION : FIELD_ID_FL_ALLOW_ONEDRIVE_INTEGRATION;
            // The flag is stored as 1 or 0. The putInt result is returned, and an exception yields
            // false.
            success = Settings.Secure.putInt(getContext().getContentResolver(), field, allowed ? 1 : 0);
        } catch (Exception e) {
            Log.e(TAG, "Failed to write DriveIntegrationAllowed setting! type: " + type, e);
        }
        return success;
    }

    // The default path field is locked for the default user,
    // and also when the entitlement does not allow changing the default whiteboard location.
    private void configureDefaultPathProperty() {
        boolean isDefaultUser = SMARTUserHandle.isDefaultUser();
        // The field is disabled when the user is the default user or the entitlement has not
        // enabled the setting.
        defaultPathForNBFiles.setFlag(SettingsContract.FieldFlag.Disabled, isDefaultUser || !isDefaultWbPathEnabled);
    }

    private void writeEntitlementSettingOnSuccess(UserEntitlement userEntitlement) {
        // Combines the live entitlement with the saved SLS storage level.
        writeEntitlementSetting(EntitlementUtils.getEntitlementState(userEntitlement), getSavedSlsFilesStorageLevel());
    }

    private void writeEntitlementSetting(EntitlementUtils.EntitlementState entitlementState,
                                         EntitlementUtils.SLSFilesStorageLevel slsFilesStorageLevel) {
        // When the setting is allowed, a remembered SLS choice is written back and announced as a
        // value change before the flags are refreshed.
        if (EntitlementUtils.shouldEnableDefaultWBLocationSetting(entitlementState, slsFilesStorageLevel)) {
            isDefaultWbPathEnabled = true;
            // Set back to sls path if the default wb location is stored to sls.
            if (isSaveLocationSls) {
                setDefaultWbPath(SLS_PATH);
                notifyFieldChanged(defaultPathForNBFiles.getID(), VariableFieldAttr.Value);
            }
            configureDefaultPathProperty();
            notifyFieldChanged(defaultPathForNBFiles.getID(), VariableFieldAttr.Flags);
         } else {
            // A disallowing entitlement is handled exactly like a failed lookup.
            writeEntitlementSettingOnFailure();
        }
    }

    private void writeEntitlementSettingOnFailure() {
        // Example: the stored path is SLS and the preference is false. The preference becomes true
        // and is saved, and the path is set to the board path. A later allowing entitlement then
        // writes SLS back in writeEntitlementSetting.
        isDefaultWbPathEnabled = false;
        // Remember an sls path selection before falling back to the board path.
        if (SLS_PATH.equals(getDefaultWbPath()) && !isSaveLocationSls) {
            isSaveLocationSls = true;
            saveWhiteboardLocationSLS(true);
        }
        setDefaultWbPath(BOARD_FILES_PATH);
        notifyFieldChanged(defaultPathForNBFiles.getID(), VariableFieldAttr.Value);

        configureDefaultPathProperty();
        notifyFieldChanged(defaultPathForNBFiles.getID(), VariableFieldAttr.Flags);
    }

    /**
     * The duplicate key is written first; the returned success reflects only the main key.
     */
    private boolean setDefaultWbPath(String path) {
        boolean success = false;
        try {
            // Duplicate copy of the path; its result is not checked.
            Settings.Secure.putString(getContext().getContentResolver(), // contentResolver
                    FIELD_ID_WHITEBOARD_DEFAULT_PATH_SECOND, // field
                    path);

            // save the value to whiteboardDefaultPath
            success = Settings.Secure.putString(getContext().getContentResolver(), // contentResolver
                    FIELD_ID_WHITEBOARD_DEFAULT_PATH, // field
                    path);
        } catch (Exception e) {
            Log.e(TAG, "Failed to write DefaultWbPath setting", e);
        }
        return success;
    }

    /**
     * Returns null when the key is unset or the read throws.
     */
    private String getDefaultWbPath() {
        // return the path of whiteboardDefaultPath
        String value = null;
        try {
            value = Settings.Secure.getString(getContext().getContentResolver(), // contentResolver
                    FIELD_ID_WHITEBOARD_DEFAULT_PATH // field
            );
        } catch (Exception e) {
            Log.e(TAG, "Failed to read DefaultWbPath setting", e);
        }
        return value;
    }

    private void saveWhiteboardLocationSLS(boolean isLocationSls) {
        // Mode 0 is Context.MODE_PRIVATE. apply() persists asynchronously, while the in-memory
        // field is updated separately by callers.
        SharedPreferences.Editor editor = Objects.requireNonNull(getContext())
                .getSharedPreferences(sPreferenceFileName, 0).edit();
        editor.putBoolean(sSettingName_IsSaveLocationSls,isLocationSls);
        editor.apply();
    }

    private boolean isCurrentPathSls() {
        return SLS_PATH.equals(getDefaultWbPath());
    }

    // Returns the most recently stored preference, which may differ from the value shown in the UI,
    // because the whiteboard default location is controlled by entitlement.
    private boolean isWhiteboardLocationSls() {
        return Objects.requireNonNull(getContext())
                .getSharedPreferences(sPreferenceFileName, 0)
                .getBoolean(sSettingName_IsSaveLocationSls, false);
    }

    /**
     * Falls back to STATE_NONE when there is no context.
     */
    private EntitlementUtils.EntitlementState getSavedEntitlementState() {
        EntitlementUtils.EntitlementState entitlementState = EntitlementUtils.EntitlementState.STATE_NONE;
        if (getContext() != null) {
            entitlementState = HomeScreenPreferences.getInstance(getContext()).getEntitlementState();
        }
        return entitlementState;
    }

    private EntitlementUtils.SLSFilesStorageLevel getSavedSlsFilesStorageLevel() {
        return EntitlementUtils.getSlsFilesStorageLevel(getContext());
    }

    /**
     * Returns an empty label when there is no context.
     */
    private String getResString(int resID) {
        if (getContext() != null) {
            return getContext().getResources().getString(resID);
        }
        Log.e(TAG, "Context is null when getting a res string.");
        return "";
    }
}
