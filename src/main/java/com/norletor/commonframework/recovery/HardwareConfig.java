package com.norletor.commonframework.recovery;

import android.os.Parcel;
import android.os.Parcelable;

import com.norletor.commonframework.ModuleType;

/**
 * Configuration for hardware components (radios, etc)
 * available on an Android device or module. A particular
 * configuration parameter may have to following values:
 * - null: the client has not expressed a desire to change
 *   the hardware component's state.  In this case it should
 *   be presumed that the current configuration of the hardware
 *   component is acceptable and need not be altered.
 * - non-null: the value indicates whether the hardware component
 *   should be enabled (true) or disabled (false).
 */
public final class HardwareConfig implements Parcelable {

  /**
   * Parcelable requires this CREATOR. It reads through the private Parcel constructor, so its read
   * order must stay in step with writeToParcel.
   */
  public static final Parcelable.Creator<HardwareConfig> CREATOR = new Parcelable.Creator<HardwareConfig>() {
    @Override
    public HardwareConfig createFromParcel(Parcel in) {
      return new HardwareConfig(in);
    }

    @Override
    public HardwareConfig[] newArray(int size) {
      return new HardwareConfig[size];
    }
  };

  /**
   * Fields are public and mutable, and null means "leave unchanged". Nothing is checked until
   * build(), so an invalid pin or use mode only fails there.
   */
  public static class Builder {
    public String pin;
    public Boolean usbMassStorage;
    public Boolean bluetoothRadio;
    public Boolean wifiRadio;
    public Boolean ethernet;
    public Boolean micArray;
    public Boolean nfc;
    public Boolean forceNoIq;
    public ModuleType useMode;
    /**
     * Constructs a {@code HardwareConfig} using the parameter values
     * specified by this {@code Builder}.
     *
     * <p>A parameter with null value represents a lack of a desire to
     * change the hardware component's state.  In this case it should
     * be presumed that the current configuration of the hardware
     * component is acceptable and need not be altered.
     *
     * <p>A parameter with non-null value indicates whether the hardware
     * component should be enabled (true) or disabled (false).
     *
     * @return a hardware configuration.
     * @throws IllegalArgumentException if the pin is not a valid pin value
     * or the value of useMode is not valid.
     */
    public HardwareConfig build() {
      return new HardwareConfig(this);
    }
  }

  private static final int MAX_PIN_LENGTH = 32;

  /**
   * Each nullable Boolean takes one parcel byte. BOOL_NULL is kept apart from 0 and 1, and
   * readNullableBoolean reads any byte other than 0 or 1 as null.
   */
  private static final byte BOOL_NULL  = 2;
  private static final byte BOOL_TRUE  = 1;
  private static final byte BOOL_FALSE = 0;

  /**
   * These delimiters build the toString output. verifyPin rejects both, so a pin can never split a
   * parameter.
   */
  private static final char PARAMS_DELIM = '&';
  private static final char NAME_VALUE_DELIM = '=';

  private static final String PIN_PARAM               = "pin";
  private static final String USB_MASS_STORAGE_PARAM  = "usbMassStorage";
  private static final String BLUETOOTH_RADIO_PARAM   = "bluetoothRadio";
  private static final String WIFI_RADIO_PARAM        = "wifiRadio";
  private static final String ETHERNET_PARAM          = "ethernet";
  private static final String MIC_ARRAY_PARAM         = "micArray";
  private static final String NFC_PARAM               = "nfc";
  private static final String FORCE_NO_IQ_PARAM       = "forceNoIq";
  private static final String USE_MODE_PARAM          = "useMode";


  /**
   * The pin value.  If set, it must consist of 1 to MAX_PIN_LENGTH
   * ASCII characters between 0x01 and 0x7E inclusive, not including
   * PARAMS_DELIM, NAME_VALUE_DELIM, '\n' or '\r'.
   */
  public final String pin;

  /** Requested state of USB Mass Storage Relay (MSR): enabled (true) or disabled (false) */
  public final Boolean usbMassStorage;

  /** Requested state of the Bluetooth radio: enabled (true) or disabled (false) */
  public final Boolean bluetoothRadio;

  /** Requested state of the Wi-Fi radio: enabled (true) or disabled (false) */
  public final Boolean wifiRadio;

  /** Requested state of the Ethernet: enabled (true) or disabled (false) */
  public final Boolean ethernet;

  /** Requested state of the microphone array: enabled (true) or disabled (false) */
  public final Boolean micArray;

  /** Requested state of the NFC: enabled (true) or disabled (false) */
  public final Boolean nfc;

  /** Specify whether IQ should be disabled */
  public final Boolean forceNoIq;

  /** The use mode: Enterprise, Education or null */
  public final ModuleType useMode;

  /**
   * The pin is checked first, so an invalid pin throws before any field is assigned. useMode may
   * only be null, Enterprise or Education.
   */
  private HardwareConfig(Builder builder) {
    if (!verifyPin(builder.pin)) {
      throw new IllegalArgumentException("Invalid pin value: " + builder.pin);
    }

    pin = builder.pin;
    usbMassStorage = builder.usbMassStorage;
    bluetoothRadio = builder.bluetoothRadio;
    wifiRadio = builder.wifiRadio;
    ethernet = builder.ethernet;
    micArray = builder.micArray;
    nfc = builder.nfc;
    forceNoIq = builder.forceNoIq;

    if (builder.useMode != null &&  builder.useMode != ModuleType.Enterprise && builder.useMode != ModuleType.Education) {
      throw new IllegalArgumentException("Invalid use mode value: " + builder.useMode);
    }
    useMode = builder.useMode;
  }

  /**
   * The read order must match writeToParcel exactly: the pin string, seven nullable-boolean bytes,
   * then a presence byte and an optional parcelable. A pin that fails verifyPin becomes null here
   * instead of throwing.
   */
  private HardwareConfig(Parcel in) {
    String pinValue = in.readString();
    pin = verifyPin(pinValue) ? pinValue : null;
    usbMassStorage = readNullableBoolean(in);
    bluetoothRadio = readNullableBoolean(in);
    wifiRadio = readNullableBoolean(in);
    ethernet = readNullableBoolean(in);
    micArray = readNullableBoolean(in);
    nfc = readNullableBoolean(in);
    forceNoIq = readNullableBoolean(in);
    // useMode is nullable, so a presence byte comes first. A false byte means no parcelable
    // follows.
    if(readBoolean(in)) {
      useMode = in.readParcelable(ModuleType.class.getClassLoader());
    } else {
      useMode = null;
    }
  }

  /**
   * The write order must match the Parcel constructor. A new field has to be added to both, at the
   * same position.
   */
  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(pin);
    writeNullableBoolean(out, usbMassStorage);
    writeNullableBoolean(out, bluetoothRadio);
    writeNullableBoolean(out, wifiRadio);
    writeNullableBoolean(out, ethernet);
    writeNullableBoolean(out, micArray);
    writeNullableBoolean(out, nfc);
    writeNullableBoolean(out, forceNoIq);
    if (useMode != null) {
      writeBoolean(out, true);
      out.writeParcelable(useMode, flags);
    } else {
      writeBoolean(out, false);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Returns true only when nothing is requested. A pin alone makes the config non-empty.
   */
  public boolean isEmpty() {
    return pin == null &&
        usbMassStorage == null &&
        bluetoothRadio == null &&
        wifiRadio == null &&
        ethernet == null &&
        micArray == null &&
        nfc == null &&
        forceNoIq == null &&
        useMode == null;
  }

  /**
   * Writes name=value pairs joined by '&' in this fixed order and skips nulls. For example, pin
   * "1234", wifiRadio false and useMode Education give "pin=1234&wifiRadio=0&useMode=0".
   */
  @Override
  public String toString() {
    StringBuilder params = new StringBuilder();
    addParameter(params, PIN_PARAM, pin);
    addParameter(params, USB_MASS_STORAGE_PARAM, usbMassStorage);
    addParameter(params, BLUETOOTH_RADIO_PARAM, bluetoothRadio);
    addParameter(params, WIFI_RADIO_PARAM, wifiRadio);
    addParameter(params, ETHERNET_PARAM, ethernet);
    addParameter(params, MIC_ARRAY_PARAM, micArray);
    addParameter(params, NFC_PARAM, nfc);
    addParameter(params, FORCE_NO_IQ_PARAM, forceNoIq);
    addParameter(params, USE_MODE_PARAM, useMode);
    return params.toString();
  }

  /**
   * Any byte other than BOOL_FALSE reads as true.
   */
  private static boolean readBoolean(Parcel in) {
    return in.readByte() != BOOL_FALSE;
  }

  private static Boolean readNullableBoolean(Parcel in) {
    byte b = in.readByte();
    switch (b) {
      case BOOL_FALSE:
        return false;
      case BOOL_TRUE:
        return true;
      default:
        // BOOL_NULL is considered any value other than BOOL_TRUE or
        // BOOL_FALSE.
        return null;
    }
  }

  private static void writeBoolean(Parcel out, boolean value) {
    out.writeByte(value ? BOOL_TRUE : BOOL_FALSE);
  }

  private static void writeNullableBoolean(Parcel out, Boolean value) {
    if (value != null) {
      writeBoolean(out, value);
    } else {
      out.writeByte(BOOL_NULL);
    }
  }

  private static void addParameter(StringBuilder builder, String name, String val) {
    if (val != null) {
      addParameterName(builder, name);
      builder.append(val);
    }
  }

  private static void addParameter(StringBuilder builder, String name, Boolean val) {
    if (val != null) {
      addParameterName(builder, name);
      // Booleans are written as 1 or 0, not as "true" or "false".
      builder.append(val ? 1 : 0);
    }
  }

  /**
   * Enterprise is written as 1 and any other non-null mode as 0. The builder only allows Education
   * otherwise.
   */
  private static void addParameter(StringBuilder builder, String name, ModuleType mode) {
    if (mode != null) {
      addParameterName(builder, name);
      builder.append(mode == ModuleType.Enterprise ? 1 : 0);
    }
  }

  /**
   * A delimiter goes only before the second and later pairs, so the output never starts with '&'.
   */
  private static void addParameterName(StringBuilder builder, String name) {
    if (builder.length() != 0) {
      // Add parameters delimiter.
      builder.append(PARAMS_DELIM);
    }
    builder.append(name).append(NAME_VALUE_DELIM);
  }

  /**
   * Null is valid and means "not set". Rejected values: empty, longer than MAX_PIN_LENGTH,
   * containing either delimiter, CR, LF, NUL, or any char from 0x7F up. For example, "ab=c" fails.
   */
  private static boolean verifyPin(String pin) {
    if (pin == null) {
      // Pin parameter is not specified.
      return true;
    }
    if (pin.isEmpty()) {
      // An empty string is not allowed to make sure that null
      // value always represents a not defined parameter.
      return false;
    }
    if (pin.length() > MAX_PIN_LENGTH) {
      // Pin length is capped.
      return false;
    }

    for (char ch : pin.toCharArray()) {
      if (ch == PARAMS_DELIM ||
          ch == NAME_VALUE_DELIM ||
          ch == '\n' ||
          ch == '\r' ||
          ch <= 0x00 ||
          ch >= 0x7F) {
        return false;
      }
    }

    return true;
  }
}
