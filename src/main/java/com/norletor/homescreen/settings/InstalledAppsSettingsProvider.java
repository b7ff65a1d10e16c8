/*
 * Exposes one boolean setting that says whether the app store is allowed, stored as an integer
 * under a Settings.Global key. onCreate registers the field and posts a deferred update that keeps
 * it visible. getFieldValue and setFieldValue route that one field ID to getAppStoreAllowed and
 * setAppStoreAllowed. A read reports true whenever the advanced setting that shows all apps in the
 * library is on, whatever the stored value. A read also creates the stored value with the default
 * when it is missing.
 */
package com.norletor.homescreen.settings;

import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.norletor.commonframework.CommonFrameworkUtils;
import com.norletor.commonframework.provider.AdvancedSettings;
import com.norletor.homescreen.R;
import com.norletor.settingsprovider.FieldInfo;
import com.norletor.settingsprovider.FieldInfoResource;
import com.norletor.settingsprovider.contracts.SettingsContract;
import com.norletor.settingsprovider.fields.VariableFieldAttr;
import com.norletor.settingsprovider.lockdown.LockdownBehavior;
import com.norletor.settingsprovider.providers.BaseSMARTSettingProvider;

public class InstalledAppsSettingsProvider extends BaseSMARTSettingProvider {
    private static final String TAG = "InstalledAppsSettingsProvider";

    // Settings Section Properties
    private static final int PROVIDER_PRIORITY_IN_CATEGORY = 1050;

    // Settings Field IDs
    public static final String FIELD_ID_IA_ALLOW_APP_STORE = "allowAppStoreInHS";

    // Global setting that stores whether the app store is allowed
    private static final String GLOBAL_SETTING_ALLOW_APP_STORE = "home_screen_launcher_allow_app_store";

    /**
     * This default serves both as the field default and as the value written on the first read
     * when the Global key is missing.
     */
    public static final boolean ALLOW_APP_STORE_DEFAULT = true;

    private FieldInfoResource allowAppStoreField;

    public InstalledAppsSettingsProvider() {
        super(R.string.settings_ia_section_name);
    }

    @Override
    public boolean onCreate() {
        super.onCreate();

        // ---------- Section Properties ----------
        setIconResource(R.drawable.ic_settings_installed_apps_icon);
        // The whole section is hidden under lockdown.
        setProviderLockdownBehavior(LockdownBehavior.Invisible);

        // ---------- Add Fields ----------
        addAppStoreSettingField();

        // update fields asynchronously
        updateFieldsAsync();

        return true;
    }

    private void addAppStoreSettingField() {
        allowAppStoreField = addField(FieldInfo.Type.Boolean,
                FIELD_ID_IA_ALLOW_APP_STORE,
                R.string.settings_ia_allow_app_store_field,
                R.string.settings_ia_app_store_label)
            .withDefault(ALLOW_APP_STORE_DEFAULT)
            .withIconResource(R.drawable.ic_settings_allow_app_store_icon)
            .withLockdownBehavior(LockdownBehavior.Invisible);
    }

    private void updateFieldsAsync() {
        // Runs on the calling thread's looper after onCreate returns, with notifications off for
        // this first configuration.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                updateAllowAppStoreFieldProperty(false);
            }
        });
    }

    private void updateAllowAppStoreFieldProperty(boolean notify) {
        if (allowAppStoreField != null) {
            // Clears the Invisible flag unconditionally, so the field is visible outside lockdown
            // for every user.
            allowAppStoreField.setFlag(SettingsContract.FieldFlag.Invisible, false);
            if (notify) {
                notifyFieldChanged(allowAppStoreField.getID(), VariableFieldAttr.Flags);
            }
        }
    }

    @Override
    protected boolean isDisabledSection() {
        return getContext() != null && CommonFrameworkUtils.isNoIqEnabled(getContext());
    }

    @Override
    protected int getPriorityInCategory() {
        return PROVIDER_PRIORITY_IN_CATEGORY;
    }

    @Override
    public Object getFieldValue(String fieldId) {
        // Unknown field IDs yield null.
        Object returnValue = null;
        if (FIELD_ID_IA_ALLOW_APP_STORE.equals(fieldId)) {
            returnValue = getAppStoreAllowed();
        }

        Log.d(TAG, "getFieldValue key: " + fieldId + ", value: " + returnValue);
        return returnValue;
    }

    @Override
    public boolean setFieldValue(String fieldId, Object newValue) {
        Log.d(TAG, "setFieldValue key: " + fieldId + ", value: " + newValue);
        if (FIELD_ID_IA_ALLOW_APP_STORE.equals(fieldId)) {
            // The cast unboxes the value, so the field expects a Boolean.
            return setAppStoreAllowed((boolean) newValue);
        }

        return false;
    }

    private boolean getAppStoreAllowed() {
        boolean allowed = false;
        if (getContext() == null) {
            Log.e(TAG, "Failed to get context when reading AppStoreAllowed setting!");
        } else {
            // Read before the stored value so it can override a stored 0.
            boolean isAllAppsShown = AdvancedSettings.isAllAppsInLibraryShown(getContext(), false);
            try {
                // Any value above 0 counts as allowed; for example, a stored 0 with all apps shown
                // still returns true.
                allowed = Settings.Global.getInt(getContext().getContentResolver(), // contentResolver
                        GLOBAL_SETTING_ALLOW_APP_STORE) > 0; // field
                if (!allowed && isAllAppsShown) {
                    // Force "allow app store" to true
                    Log.d(TAG, "Force allowAppStore to be ON by enabled advanced settings.");
                    allowed = true;
                }
            } catch (Settings.SettingNotFoundException e) {
                // On a missing key the default (1) is written and the default is returned. The
                // all-apps override is skipped here, but the result is true regardless.
                Log.e(TAG, "Failed to read AppStoreAllowed so writing default on non-exist exception!", e);
                // Write the default value so the setting exists from now on.
                if (!Settings.Global.putInt(getContext().getContentResolver(), // contentResolver
                    GLOBAL_SETTING_ALLOW_APP_STORE, // field
                    ALLOW_APP_STORE_DEFAULT ? 1 : 0)) { // value
                  Log.e(TAG, "Failed to write AppStoreAllowed on database errors!");
                }

                allowed = ALLOW_APP_STORE_DEFAULT;
            }
        }
        return allowed;
    }

    /**
     * Returns the putInt result, or false without a context. The all-apps override is not
     * considered here, so writing false while all apps are shown still reads back true.
     */
    private boolean setAppStoreAllowed(boolean allowed) {
        if (getContext() == null) {
            Log.e(TAG, "Failed to get context when writing AppStoreAllowed!");
        } else {
            return Settings.Global.putInt(getContext().getContentResolver(), // contentResolver
                GLOBAL_SETTING_ALLOW_APP_STORE, // field
                allowed ? 1 : 0); // value
        }
        return false;
    }
}
