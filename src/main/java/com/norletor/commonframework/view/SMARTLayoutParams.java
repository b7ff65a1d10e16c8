package com.norletor.commonframework.view;

/**
 * Window type constants reserved as the block 2100 to 2119. The class is abstract and exposes only
 * static members.
 */
public abstract class SMARTLayoutParams
{
  public static final int TYPE_FIRST_SMART_SYSTEM_WINDOW = 2100;
  public static final int TYPE_WIDGET_OVERLAY = TYPE_FIRST_SMART_SYSTEM_WINDOW;
  public static final int TYPE_FREEZE_FRAME = TYPE_FIRST_SMART_SYSTEM_WINDOW + 1;
  public static final int TYPE_ACETATE = TYPE_FIRST_SMART_SYSTEM_WINDOW + 2;
  public static final int TYPE_SCREEN_SHADE = TYPE_FIRST_SMART_SYSTEM_WINDOW + 3;
  public static final int TYPE_GLOBAL_ACETATE = TYPE_FIRST_SMART_SYSTEM_WINDOW + 4;
  public static final int TYPE_SMART_UPDATER = TYPE_FIRST_SMART_SYSTEM_WINDOW + 5;
  /**
   * Use when displaying a toast on the current user's screen
   */
  public static final int TYPE_SMART_PRIORITY_TOAST = TYPE_FIRST_SMART_SYSTEM_WINDOW + 6;
  /**
   * Use when displaying a toast on all user screens
   */
  public static final int TYPE_SMART_PRIORITY_TOAST_ALL_USERS = TYPE_FIRST_SMART_SYSTEM_WINDOW + 7;
  public static final int TYPE_SMART_NOTIFICATION_DRAWER = TYPE_FIRST_SMART_SYSTEM_WINDOW + 8;
  public static final int TYPE_SMART_NOTIFICATION_TOAST = TYPE_FIRST_SMART_SYSTEM_WINDOW + 9;
  public static final int TYPE_SMART_POWER_INTERFACE = TYPE_FIRST_SMART_SYSTEM_WINDOW + 10;
  public static final int TYPE_SMART_LOCKSCREEN = TYPE_FIRST_SMART_SYSTEM_WINDOW + 11;
  public static final int TYPE_SMART_NFC_LOGIN = TYPE_FIRST_SMART_SYSTEM_WINDOW + 12;
  /**
   * The last reserved id is 2100 + 19 = 2119. Ids 2113 to 2119 have no constant yet but still
   * count as SMART windows, so new types must be added inside this block.
   */
  public static final int TYPE_LAST_SMART_SYSTEM_WINDOW = TYPE_FIRST_SMART_SYSTEM_WINDOW + 19;

  /**
   *
   * @param inType The value returned by {@link android.view.WindowManager.LayoutParams#getType()}
   *               (or {@link android.view.WindowManager.LayoutParams#type} if not created through
   *               the {@link android.view.WindowManager.LayoutParams} constructor, such as from
   *               {@link android.view.View#getLayoutParams()} when a view is disabled.)
   */
  public static boolean isSMARTSystemWindow(int inType)
  {
    // Both bounds are inclusive: 2100 and 2119 return true, while 2099 and 2120 return false.
    return inType >= SMARTLayoutParams.TYPE_FIRST_SMART_SYSTEM_WINDOW &&
    inType <= SMARTLayoutParams.TYPE_LAST_SMART_SYSTEM_WINDOW;
  }

  /**
   * Converts the provided {@link android.view.WindowManager.LayoutParams#type} to a String
   * representation for debugging purposes
   * @param inSMARTWindowType The SMART window type returned by
   *                          {@link android.view.WindowManager.LayoutParams#getType()}
   * @return a String containing the name of the matching LayoutParams constant, or null if it
   * does not match any.
   */
  public static String windowTypeToString(int inSMARTWindowType)
  {
    // Not every id accepted by isSMARTSystemWindow has a name here. For example, 2113 falls
    // through to null.
    switch(inSMARTWindowType)
    {
      case TYPE_WIDGET_OVERLAY:               return "TYPE_WIDGET_OVERLAY";
      case TYPE_FREEZE_FRAME:                 return "TYPE_FREEZE_FRAME";
      case TYPE_ACETATE:                      return "TYPE_ACETATE";
      case TYPE_SCREEN_SHADE:                 return "TYPE_SCREEN_SHADE";
      case TYPE_GLOBAL_ACETATE:               return "TYPE_GLOBAL_ACETATE";
      case TYPE_SMART_UPDATER:                return "TYPE_SMART_UPDATER";
      case TYPE_SMART_PRIORITY_TOAST:         return "TYPE_SMART_PRIORITY_TOAST";
      case TYPE_SMART_PRIORITY_TOAST_ALL_USERS:
                                              return "TYPE_SMART_PRIORITY_TOAST_ALL_USERS";
      case TYPE_SMART_NOTIFICATION_DRAWER:    return "TYPE_SMART_NOTIFICATION_DRAWER";
      case TYPE_SMART_NOTIFICATION_TOAST:     return "TYPE_SMART_NOTIFICATION_TOAST";
      case TYPE_SMART_POWER_INTERFACE:        return "TYPE_SMART_POWER_INTERFACE";
      case TYPE_SMART_LOCKSCREEN:             return "TYPE_SMART_LOCKSCREEN";
      case TYPE_SMART_NFC_LOGIN:              return "TYPE_SMART_NFC_LOGIN";

      // Callers printing the result must handle null for unnamed or foreign types.
      default:
        return null;
    }
  }
}
