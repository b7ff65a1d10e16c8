package com.norletor.homescreen.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.norletor.commonframework.SMARTUserHandle;
import com.norletor.homescreen.personalization.FreemiumConfig;
import com.norletor.userservice.EntitlementType;
import com.norletor.userservice.UserEntitlement;

import java.util.Date;

/** Helper class with methods to handle entitlement changes. */
public class EntitlementUtils {
  /**
   * Enum containing values defined in slsFilesStorageLevel setting in Settings table in the
   * database.
   */
  public enum SLSFilesStorageLevel {
    UNDER_LIMIT(0),
    AT_LIMIT(1),
    OVER_LIMIT(2);

    private int value;

    SLSFilesStorageLevel(int value) {
      this.value = value;
    }

    /**
     * An unknown stored value maps to OVER_LIMIT, the most restrictive level.
     */
    public static SLSFilesStorageLevel fromValue(long value) {
      for (SLSFilesStorageLevel v : SLSFilesStorageLevel.values()) {
        if (v.value == value) {
          return v;
        }
      }
      return OVER_LIMIT;
    }

    public int getValue() {
      return this.value;
    }
  }

  /**
   * Enum for variations of entitlement states based on UserEntitlement object fields: -
   * entitlementType - Enums NONE, FREEMIUM, SUBSCRIPTION and SUBSCRIPTION_B2C_PREMIUM -
   * expiryDate - can be empty, expired or not expired.
   */
  public enum EntitlementState {
    STATE_NONE(0),
    STATE_FREEMIUM(1),
    STATE_SUBSCRIPTION_VALID(2),
    STATE_SUBSCRIPTION_EXPIRED(3),
    STATE_ERROR(4),
    STATE_ERROR_EMPTY_EXPIRY_DATE(5);
    private int value;

    EntitlementState(int value) {
      this.value = value;
    }

    /**
     * An unknown value maps to STATE_ERROR.
     */
    public static EntitlementState fromValue(long value) {
      for (EntitlementState v : EntitlementState.values()) {
        if (v.value == value) {
          return v;
        }
      }
      return STATE_ERROR;
    }

    public int getValue() {
      return this.value;
    }
  }

  private static final String TAG = "EntitlementUtils";
  /**
   * Setting field remembering whether the SLS files storage level has changed from under to at
   * limit or vice versa.
   */
  public static final String SETTING_CHANGED_BY_STORAGE_LEVEL = "settingChangedByStorageLevel";
  /** Setting field remembering whether the SLS files storage level is under/at/over 20 files. */
  public static final String SLS_FILES_STORAGE_LEVEL = "slsFilesStorageLevel";

  /**
   * Returns {@link EntitlementState} based on UserEntitlement object. - Type NONE = {@link
   * EntitlementState#STATE_NONE} - Type FREEMIUM = {@link EntitlementState#STATE_FREEMIUM} - Type
   * SUBSCRIPTION, SUBSCRIPTION_B2C_PREMIUM with empty expiry date = {@link
   * EntitlementState#STATE_ERROR_EMPTY_EXPIRY_DATE} - Type SUBSCRIPTION, SUBSCRIPTION_B2C_PREMIUM
   * with expired date = {@link EntitlementState#STATE_SUBSCRIPTION_EXPIRED} - Type SUBSCRIPTION,
   * SUBSCRIPTION_B2C_PREMIUM with not expired date = {@link
   * EntitlementState#STATE_SUBSCRIPTION_VALID} - Null entitlement or other type = {@link
   * EntitlementState#STATE_ERROR}
   */
  public static EntitlementState getEntitlementState(UserEntitlement entitlement) {
    // A null entitlement is an error. It is distinct from STATE_NONE.
    if (entitlement == null) {
      return EntitlementState.STATE_ERROR;
    }
    // Any entitlement type not listed below stays STATE_ERROR.
    EntitlementState entitlementState = EntitlementState.STATE_ERROR;
    if (entitlement.entitlementType == EntitlementType.NONE) {
      entitlementState = EntitlementState.STATE_NONE;
    } else if (entitlement.entitlementType == EntitlementType.FREEMIUM) {
      entitlementState = EntitlementState.STATE_FREEMIUM;
    } else if (entitlement.entitlementType == EntitlementType.SUBSCRIPTION
        || entitlement.entitlementType == EntitlementType.SUBSCRIPTION_B2C_PREMIUM) {
      // A subscription type without an expiry date is reported separately as
      // STATE_ERROR_EMPTY_EXPIRY_DATE. isStateError still counts it as an error.
      if (!TextUtils.isEmpty(entitlement.expiryDate)) {
        Date expiryDate = Utils.getDateFromUTCString(entitlement.expiryDate);
        boolean isExpired = expiryDate.after(new Date());
        entitlementState =
            isExpired
                ? EntitlementState.STATE_SUBSCRIPTION_VALID
                : EntitlementState.STATE_SUBSCRIPTION_EXPIRED;
      } else {
        Log.e(TAG, "getEntitlementState error on empty subscription expiry date!");
        entitlementState = EntitlementState.STATE_ERROR_EMPTY_EXPIRY_DATE;
      }
    }
    return entitlementState;
  }

  public static boolean isStateNone(EntitlementState entitlementState) {
    return entitlementState == EntitlementState.STATE_NONE;
  }

  /**
   * Both error values count as errors here.
   */
  public static boolean isStateError(EntitlementState entitlementState) {
    return entitlementState == EntitlementState.STATE_ERROR
        || entitlementState == EntitlementState.STATE_ERROR_EMPTY_EXPIRY_DATE;
  }

  public static boolean isNoneOrError(EntitlementState entitlementState) {
    return isStateNone(entitlementState) || isStateError(entitlementState);
  }

  public static boolean isFreemium(EntitlementState entitlementState) {
    return entitlementState == EntitlementState.STATE_FREEMIUM;
  }

  public static boolean isExpiredSubscription(EntitlementState entitlementState) {
    return entitlementState == EntitlementState.STATE_SUBSCRIPTION_EXPIRED;
  }

  public static boolean isFreemiumOrExpiredSubscription(EntitlementState entitlementState) {
    return isFreemium(entitlementState) || isExpiredSubscription(entitlementState);
  }

  public static boolean isValidSubscription(EntitlementState entitlementState) {
    return entitlementState == EntitlementState.STATE_SUBSCRIPTION_VALID;
  }

  /**
   * The error states are not included, so an error state is neither a valid nor an invalid
   * subscription.
   */
  public static boolean isInvalidSubscription(EntitlementState entitlementState) {
    return isStateNone(entitlementState) || isFreemiumOrExpiredSubscription(entitlementState);
  }

  /**
   * Save slsFilesStorageLevel field in the setting table of the database. There can be under, at or
   * over limit of 20 files storage level. If the level changes from under to at limit or from at
   * to under limit, settingChangedByStorageLevel is set to true.
   */
  public static void saveSlsFilesStorageLevel(final Context context, final int slsFilesCount) {
    // Read the previous level before overwriting it, because the transition check below depends on
    // the old value. On first run the missing setting reads as OVER_LIMIT, so the first save never
    // raises the flag.
    SLSFilesStorageLevel previousLevel = getSlsFilesStorageLevel(context);
    SLSFilesStorageLevel currentStorageLevel;
    // Worked boundaries: 19 files is UNDER_LIMIT, exactly 20 is AT_LIMIT, 21 or more is
    // OVER_LIMIT. A zero or negative count is UNDER_LIMIT.
    if (slsFilesCount < 20) {
      currentStorageLevel = SLSFilesStorageLevel.UNDER_LIMIT;
    } else if (slsFilesCount == 20) {
      currentStorageLevel = SLSFilesStorageLevel.AT_LIMIT;
    } else {
      currentStorageLevel = SLSFilesStorageLevel.OVER_LIMIT;
    }

    setSlsFilesStorageLevel(context, currentStorageLevel);

    // Only the UNDER/AT transitions raise the flag. For example, going from 19 to 20 files sets
    // it, but going from 20 to 21 does not. Nothing here clears the flag; it stays true until
    // setSettingChangedByStorageLevel(context, false) is called.
    if (previousLevel == SLSFilesStorageLevel.UNDER_LIMIT
            && currentStorageLevel == SLSFilesStorageLevel.AT_LIMIT
        || previousLevel == SLSFilesStorageLevel.AT_LIMIT
            && currentStorageLevel == SLSFilesStorageLevel.UNDER_LIMIT) {
      setSettingChangedByStorageLevel(context, true);
    }
  }

  /** Directly save SLSFilesStorageLevel value */
  public static void setSlsFilesStorageLevel(
      final Context context, final SLSFilesStorageLevel level) {
    int value = level.getValue();
    boolean success =
        Settings.Secure.putInt(context.getContentResolver(), SLS_FILES_STORAGE_LEVEL, value);
    if (!success) {
      Log.e(TAG, "Failed to write slsFilesStorageLevel on database errors!");
    }
  }

  /** Read SLSFilesStorageLevel value from the setting table. */
  public static SLSFilesStorageLevel getSlsFilesStorageLevel(final Context context) {
    // A null context returns OVER_LIMIT without writing anything.
    if (context == null) return SLSFilesStorageLevel.OVER_LIMIT;
    try {
      int slsFilesLevel =
          Settings.Secure.getInt(context.getContentResolver(), SLS_FILES_STORAGE_LEVEL);
      return SLSFilesStorageLevel.fromValue(slsFilesLevel);
    } catch (Settings.SettingNotFoundException e) {
      // A missing setting is created as OVER_LIMIT, so later reads find a value.
      Log.d(
          TAG, "Failed to read slsFilesStorageLevel so writing OVER_LIMIT on non-exist exception!", e);
      setSlsFilesStorageLevel(context, SLSFilesStorageLevel.OVER_LIMIT);
    }
    return SLSFilesStorageLevel.OVER_LIMIT;
  }

  /** Directly save SETTING_CHANGED_BY_STORAGE_LEVEL value */
  public static void setSettingChangedByStorageLevel(
      final Context context, final boolean isChangedToAtLimitLevel) {
    int value = isChangedToAtLimitLevel ? 1 : 0;
    boolean success =
        Settings.Secure.putInt(
            context.getContentResolver(), SETTING_CHANGED_BY_STORAGE_LEVEL, value);
    if (!success) {
      Log.e(TAG, "Failed to write settingChangedByStorageLevel on database errors!");
    }
  }

  /** Read SETTING_CHANGED_BY_STORAGE_LEVEL value */
  public static boolean getSettingChangedByStorageLevel(final Context context) {
    // A null context returns false without writing anything.
    if (context == null) return false;
    try {
      int isChangedToAtLimitLevel =
          Settings.Secure.getInt(context.getContentResolver(), SETTING_CHANGED_BY_STORAGE_LEVEL);
      // Any positive stored value reads as true.
      return isChangedToAtLimitLevel > 0;
    } catch (Settings.SettingNotFoundException e) {
      Log.d(
          TAG, "Failed to read settingChangedByStorageLevel so writing 0 on non-exist exception!", e);
      // A missing setting is created as 0, so later reads find a value.
      setSettingChangedByStorageLevel(context, false);
    }
    return false;
  }

  /**
   * The device is logged into the account. When entitlement level is freemium or expired
   * subscription, the setting of enableDefaultWBLocation is enabled only if SLS files level is
   * under limit. If entitlement is valid, then it's enabled. False is returned for the default user.
   */
  public static boolean shouldEnableDefaultWBLocationSetting(
      final EntitlementState entitlementState, final SLSFilesStorageLevel slsLevel) {

    // The default user (no account logged in) never gets this setting, whatever the entitlement.
    if (SMARTUserHandle.isDefaultUser()) {
      return false;
    }

    boolean isFreemiumOrExpired =
        entitlementState == EntitlementState.STATE_FREEMIUM
            || entitlementState == EntitlementState.STATE_SUBSCRIPTION_EXPIRED;
    if (isFreemiumOrExpired) {
      // AT_LIMIT already disables it, so a user with exactly 20 files loses the setting.
      return slsLevel == SLSFilesStorageLevel.UNDER_LIMIT;
    } else if (entitlementState == EntitlementState.STATE_SUBSCRIPTION_VALID) {
      return true;
    }
    // STATE_NONE and both error states fall through to false.
    return false;
  }

  /**
   * SLS files are shown when the device is logged into the account and the entitlement is: -
   * STATE_FREEMIUM | STATE_SUBSCRIPTION_EXPIRED when enableSlsFolder is true in the freemium
   * config - STATE_SUBSCRIPTION_VALID
   */
  public static boolean shouldShowSlsFiles(
      final EntitlementState entitlementState, final FreemiumConfig freemiumConfig) {

    if (SMARTUserHandle.isDefaultUser()) {
      return false;
    }

    boolean isFreemiumOrExpired =
        entitlementState == EntitlementState.STATE_FREEMIUM
            || entitlementState == EntitlementState.STATE_SUBSCRIPTION_EXPIRED;
    if (isFreemiumOrExpired) {
      // A null config hides SLS files for freemium and expired users.
      return freemiumConfig != null && freemiumConfig.enableSlsFolder;
    } else if (entitlementState == EntitlementState.STATE_SUBSCRIPTION_VALID) {
      return true;
    }
    // STATE_NONE and both error states never show SLS files.
    return false;
  }

  /**
   * Drag and drop to SLS files folder is enabled on entitlement valid or in freemium/expired when
   * enableDragAndDrop is true.
   */
  public static boolean shouldEnableDnDToSlsFilesFolder(
      final EntitlementState entitlementState, final FreemiumConfig freemiumConfig) {

    if (SMARTUserHandle.isDefaultUser()) {
      return false;
    }

    boolean isFreemiumOrExpired =
        entitlementState == EntitlementState.STATE_FREEMIUM
            || entitlementState == EntitlementState.STATE_SUBSCRIPTION_EXPIRED;
    if (isFreemiumOrExpired) {
      // A null config disables drag and drop for freemium and expired users.
      return freemiumConfig != null && freemiumConfig.enableDragAndDrop;
    } else if (entitlementState == EntitlementState.STATE_SUBSCRIPTION_VALID) {
      return true;
    }
    return false;
  }

  /** The SLS files tips view in My files is shown whenever SLS files are shown. */
  public static boolean shouldShowTipsViewInMyFilesSlsFiles(
      final EntitlementState entitlementState, final FreemiumConfig freemiumConfig) {
    return shouldShowSlsFiles(entitlementState, freemiumConfig);
  }

  /**
   * The board files tips view in My files is shown for logged in users when the SLS files tips
   * view is not shown. It is not shown for the default user (no user logged in).
   */
  public static boolean shouldShowTipsViewInMyFilesBoardFiles(
      final EntitlementState entitlementState, final FreemiumConfig freemiumConfig) {

    if (SMARTUserHandle.isDefaultUser()) {
      return false;
    } else {
      // For a logged-in user exactly one of the two tips views is shown. This includes STATE_NONE
      // and the error states, which get the board files tips.
      return !shouldShowTipsViewInMyFilesSlsFiles(entitlementState, freemiumConfig);
    }
  }

  /**
   * Warning icon is shown in SLS menu when logged into the account and the entitlement is
   * STATE_FREEMIUM | STATE_SUBSCRIPTION_EXPIRED with enableSlsFolder false in the freemium config.
   */
  public static boolean shouldShowWarningIconInSLSFilesMenu(
      final EntitlementState entitlementState, final FreemiumConfig freemiumConfig) {

    if (SMARTUserHandle.isDefaultUser()) {
      return false;
    }
    boolean isFreemiumOrExpired =
        entitlementState == EntitlementState.STATE_FREEMIUM
            || entitlementState == EntitlementState.STATE_SUBSCRIPTION_EXPIRED;
    if (isFreemiumOrExpired) {
      // A null config shows no warning, even though shouldShowSlsFiles also returns false in that
      // case.
      return freemiumConfig != null && !freemiumConfig.enableSlsFolder;
    } else {
      return false;
    }
  }

  /**
   * When SLS menu button is clicked and warning icon is shown a generic dialog is shown explaining
   * the specific freemium/expired subscription limitation that the user has.
   */
  public static boolean shouldShowGenericDlgWhenSLSFilesMenuClicked(
      final EntitlementState entitlementState, final FreemiumConfig freemiumConfig) {
    return shouldShowWarningIconInSLSFilesMenu(entitlementState, freemiumConfig);
  }

  /**
   * When My files menu is clicked, board files are shown for logged in users when SLS files are
   * not shown. Not shown for the default user.
   */
  public static boolean shouldShowMyBoardFilesWhenMyFilesMenuClicked(
      final EntitlementState entitlementState, final FreemiumConfig freemiumConfig) {
    if (SMARTUserHandle.isDefaultUser()) {
      return false;
    } else {
      // For a logged-in user, My files shows either SLS files or board files, never both.
      return !shouldShowSlsFiles(entitlementState, freemiumConfig);
    }
  }

  /**
   * SLS files must be hidden in Recent Files and Favorites when they are not shown in My files
   * ({@link #shouldShowSlsFiles} is false). Returns false for an error entitlement state.
   */
  public static boolean shouldHideSlsFilesInRecentAndFavorites(
      final EntitlementState entitlementState, final FreemiumConfig config) {
    // Error states return false, so SLS files stay visible in Recent Files and Favorites rather
    // than following shouldShowSlsFiles. The default user gets true, because shouldShowSlsFiles is
    // false for that user.
    if (EntitlementUtils.isStateError(entitlementState)) {
      Log.e(
          TAG, "shouldShowSlsFilesInRecentAndFavorites was called with wrong entitlement state!");
      return false;
    }
    return !EntitlementUtils.shouldShowSlsFiles(entitlementState, config);
  }

  /**
   * SLS files are shown in recent files folder when they are shown in My files ({@link
   * #shouldShowSlsFiles}).
   */
  public static boolean shouldShowSlsFilesInRecentFilesFolder(
      final EntitlementState entitlementState, final FreemiumConfig config) {
    return EntitlementUtils.shouldShowSlsFiles(entitlementState, config);
  }
}
