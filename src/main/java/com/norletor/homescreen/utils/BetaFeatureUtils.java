/*
 * Reports whether each of several beta features is on for the caller's Context by passing a fixed
 * feature key to BetaFeatureHelper.isFeatureEnabled and returning its answer. Only the
 * notebook-templates check adds a rule of its own: it first reads the module type from
 * SMARTPersistenceStorage and answers false for Enterprise without asking the helper.
 */
package com.norletor.homescreen.utils;

import android.content.Context;

import com.norletor.commonframework.ModuleType;
import com.norletor.commonframework.SMARTPersistenceStorage;
import com.norletor.commonframework.beta.BetaFeatureHelper;

public class BetaFeatureUtils {

    /**
     * Each key is handed to the helper unchanged; Constants.APTOIDE_BETA_FEATURE and
     * Constants.TIPS_APP_BETA_FEATURE hold the same text as the aptoide and tips_app keys here, so
     * each pair must be edited together to stay equal.
     */
    private static final String NB_TEMPLATES = "notebook_templates";
    private static final String APTOIDE_BETA_FEATURE_NAME = "aptoide";
    private static final String NFC_LOGIN_BETA_FEATURE_NAME = "nfc_login";
    private static final String GDRIVE_DEEP_INTEGRATION_BETA_FEATURE_NAME =
            "google_drive_deep_integration";
    private static final String TIPS_APP_BETA_FEATURE_NAME = "tips_app";
    private static final String FEATURED_CONTENT_FEATURE_NAME = "featured_content";
    private static final String LUMIO_FOLDER_FEATURE_NAME = "lumio_folders";

    public static boolean isNBTemplatesEnabled(Context context) {
        SMARTPersistenceStorage settings = SMARTPersistenceStorage.create(context);
        ModuleType moduleType = settings.getModuleType();
        // Enterprise returns before the flag lookup, so the result there is false whatever the
        // flag says.
        if (moduleType == ModuleType.Enterprise) {
            return false;
        }
        return (BetaFeatureHelper.isFeatureEnabled(context, NB_TEMPLATES));
    }

    public static boolean isAptoideEnabled(Context context) {
        return BetaFeatureHelper.isFeatureEnabled(context, APTOIDE_BETA_FEATURE_NAME);
    }

    public static boolean isNFCLoginEnabled(Context context) {
        return BetaFeatureHelper.isFeatureEnabled(context, NFC_LOGIN_BETA_FEATURE_NAME);
    }

    public static boolean isGoogleDriveDeepIntegrationEnabled(Context context) {
        return BetaFeatureHelper.isFeatureEnabled(
                context,
                GDRIVE_DEEP_INTEGRATION_BETA_FEATURE_NAME
        );
    }

    public static boolean isTipsAppEnabled(Context context) {
        return BetaFeatureHelper.isFeatureEnabled(context, TIPS_APP_BETA_FEATURE_NAME);
    }

    public static boolean isFeaturedContentEnabled(Context context) {
        return BetaFeatureHelper.isFeatureEnabled(context, FEATURED_CONTENT_FEATURE_NAME);
    }

    public static boolean isLumioFolderSupportEnabled(Context context) {
        return BetaFeatureHelper.isFeatureEnabled(context, LUMIO_FOLDER_FEATURE_NAME);
    }
}
