/*
 * Holds numeric ids for device firmware components and sorts each id into a coarser class type
 * through getClassType, so callers can filter firmware by kind. Ids run without gaps from 0x0001
 * to 0x0021, and every one of them has an explicit case in the switch. Class types are small ints
 * from 0 to 10. ID_INVALID and any other value fall back to CLASS_OTHER.
 */
package com.norletor.lib.Updater;

public final class FirmwareIds {
  // firmware id
  // For Devices
  public static final int ID_INVALID = 0x0000;
  /**
   * Ids are grouped by device family, but the numbering is global and shared across families, so a
   * new id must take the next free value and needs its own case in getClassType.
   */
  public static final int ID_GEN5_TOUCH = 0x0001;
  public static final int ID_GEN5_SCALAR = 0x0002;
  public static final int ID_BSQ_TOUCH = 0x0003;
  public static final int ID_BSQ_SCALAR = 0x0004;
  public static final int ID_BSQ_PEN_TRAY = 0x0005;
  public static final int ID_BSQ_MCU = 0x0006;
  public static final int ID_AM50_EC_SLOT = 0x0007;
  public static final int ID_CASPER_TOUCH = 0x0008;
  public static final int ID_CASPER_MCU = 0x0009;
  public static final int ID_CASPER_PEN_TRAY = 0x000A;
  public static final int ID_DRAGON_EMR = 0x000B;
  public static final int ID_DRAGON_TOUCH = 0x000C;
  public static final int ID_DRAGON_MCU = 0x000D;
  public static final int ID_DRAGON_HOME_BUTTON = 0x000E;

  // smart pen
  public static final int ID_SMART_PEN = 0x000F;

  // smart vendor hid device
  public static final int ID_SMART_VENDOR_TOUCH = 0x0010;

  public static final int ID_DRAGON_FL7102_TYPE_C1 = 0x0011;
  public static final int ID_DRAGON_EP9461_USB1 = 0x0012;
  public static final int ID_DRAGON_EP9461_USB2 = 0x0013;
  public static final int ID_DRAGON_PS186_TYPE_C = 0x0014;

  //MOOSE
  public static final int ID_MOOSE_TOUCH = 0x0015;
  public static final int ID_MOOSE_IT66311_PC = 0x0016;
  public static final int ID_MOOSE_IT66311_HDMI = 0x0017;
  public static final int ID_MOOSE_LT8711_15W = 0x0018;
  public static final int ID_MOOSE_LT8711_30W = 0x0019;
  public static final int ID_MOOSE_RTD2172 = 0x001A;
  public static final int ID_MOOSE_RTS5450 = 0x001B;
  public static final int ID_HARMAN_MIC_ARRAY = 0x001C;
  public static final int ID_MOOSE_LT8711_65W = 0x001D;
  public static final int ID_MOOSE_RK3308HS = 0x001E;
  public static final int ID_MOOSE_RK3308B = 0x001F;
  public static final int ID_MOOSE_SRSM_SENSOR = 0x0020;
  public static final int ID_SMART_PENTRAY = 0x0021;

  // firmware class type
  public static final int CLASS_OTHER = 0;
  /**
   * Class types are plain ints returned by getClassType and matched against the classType argument
   * of UpdateSettings.getFirmwareList to pick out ids of one kind.
   */
  public static final int CLASS_TOUCH = 1;
  public static final int CLASS_SCALAR = 2;
  public static final int CLASS_PEN_TRAY = 3;
  public static final int CLASS_MCU = 4;
  public static final int CLASS_EC_SLOT = 5;
  public static final int CLASS_HOME_BUTTON = 6;
  public static final int CLASS_PEN = 7;

  public static final int CLASS_SMALL_BOARD = 8;

  public static final int CLASS_MICROPHONE = 9;

  public static final int CLASS_SENSOR = 10;

  /**
   * Method for receive device class type by firmwareId
   *
   * @param firmwareId id of firmware
   * @return class type
   */
  public static int getClassType(int firmwareId) {
    // Several ids share one class; for example, ID_DRAGON_EMR (0x000B) returns CLASS_PEN_TRAY
    // along with the three pen tray ids, so filtering by CLASS_PEN_TRAY returns all four.
    switch (firmwareId) {
      case FirmwareIds.ID_GEN5_TOUCH:
      case FirmwareIds.ID_DRAGON_TOUCH:
      case FirmwareIds.ID_BSQ_TOUCH:
      case FirmwareIds.ID_CASPER_TOUCH:
      case FirmwareIds.ID_SMART_VENDOR_TOUCH:
      case FirmwareIds.ID_MOOSE_TOUCH:
        return CLASS_TOUCH;
      case FirmwareIds.ID_GEN5_SCALAR:
      case FirmwareIds.ID_BSQ_SCALAR:
        return CLASS_SCALAR;
      case FirmwareIds.ID_BSQ_PEN_TRAY:
      case FirmwareIds.ID_DRAGON_EMR:
      case FirmwareIds.ID_CASPER_PEN_TRAY:
      case FirmwareIds.ID_SMART_PENTRAY:
        return CLASS_PEN_TRAY;
      case FirmwareIds.ID_BSQ_MCU:
      case FirmwareIds.ID_DRAGON_MCU:
      case FirmwareIds.ID_CASPER_MCU:
        return CLASS_MCU;
      case FirmwareIds.ID_AM50_EC_SLOT:
        return CLASS_EC_SLOT;
      case FirmwareIds.ID_DRAGON_HOME_BUTTON:
        return CLASS_HOME_BUTTON;
      case FirmwareIds.ID_SMART_PEN:
        return CLASS_PEN;
      // The four Dragon ids and the seven Moose ids in this group all return CLASS_SMALL_BOARD.
      case ID_DRAGON_FL7102_TYPE_C1:
      case ID_DRAGON_EP9461_USB1:
      case ID_DRAGON_EP9461_USB2:
      case ID_DRAGON_PS186_TYPE_C:
      case FirmwareIds.ID_MOOSE_IT66311_PC:
      case FirmwareIds.ID_MOOSE_IT66311_HDMI:
      case FirmwareIds.ID_MOOSE_LT8711_15W:
      case FirmwareIds.ID_MOOSE_LT8711_30W:
      case FirmwareIds.ID_MOOSE_RTD2172:
      case FirmwareIds.ID_MOOSE_RTS5450:
      case FirmwareIds.ID_MOOSE_LT8711_65W:
        return CLASS_SMALL_BOARD;
      // ID_HARMAN_MIC_ARRAY (0x001C) sits between Moose ids numerically but is grouped with the
      // two RK3308 ids as CLASS_MICROPHONE.
      case FirmwareIds.ID_HARMAN_MIC_ARRAY:
      case FirmwareIds.ID_MOOSE_RK3308HS:
      case FirmwareIds.ID_MOOSE_RK3308B:
        return CLASS_MICROPHONE;
      case FirmwareIds.ID_MOOSE_SRSM_SENSOR:
        return CLASS_SENSOR;
      // Any id without a case, including ID_INVALID, negative values and anything above 0x0021,
      // becomes CLASS_OTHER instead of being rejected.
      default:
        return CLASS_OTHER;
    }
  }
}
