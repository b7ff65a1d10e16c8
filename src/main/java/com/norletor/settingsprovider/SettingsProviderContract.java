package com.norletor.settingsprovider;

import android.net.Uri;

import com.norletor.settingsprovider.contracts.ProviderContract;
import com.norletor.settingsprovider.contracts.SettingsContract;
import com.norletor.settingsprovider.fields.VariableFieldAttr;

/**
 * This is the contract between a Trunk Application the SettingsProvider
 * libraries. Both parties must agree on how data values will be
 * communicated in order to work properly. EndPoint path constants and
 * business logic for manipulation of end points is captured here.
 */
public abstract class SettingsProviderContract implements ProviderContract, SettingsContract {

  /**
   * Path segments shared by both sides. Changing one breaks clients that build URIs with the other
   * copy.
   */
  private static final String ENDPOINT_SETTING_PROVIDER_ID = "SmartSettingProviderInfoField";
  private static final String ENDPOINT_SETTINGS = "Settings";
  private static final String ENDPOINT_SETTING = "Settings/*";
  private static final String ENDPOINT_SETTING_OPTIONS = "Settings/*/options";
  private static final String ENDPOINT_NESTED_SETTINGS = "Nested/*/Settings";
  private static final String ENDPOINT_NESTED_SETTING = "Nested/*/Settings/*";
  private static final String ENDPOINT_NESTED_SETTING_OPTIONS = "Nested/*/Settings/*/options";
  private static final String NESTED_SECTION_PREFIX = "Nested";
  private static final String ENDPOINT_SUFFIX_OPTIONS = "options";
  private static final String ENDPOINT_FIELD_VALIDATION = "ValidateField";

  /**
   * Content Provider Endpoint for retrieving the provider's id.
   *
   * @param parentURI
   *      Provider's URI
   * @return
   *      End point for the provider info.
   */
  public static Uri providerInfoEndpoint(Uri parentURI) {
    return parentURI.buildUpon().appendPath(ENDPOINT_SETTING_PROVIDER_ID).build();
  }

  /**
   * Content Provider End Point for retrieving a list of available Settings.
   *
   * @param parentURI
   *      Provider's URI
   * @return
   *      End point for listing available settings.
   */
  public static Uri settingListUri(Uri parentURI) {
    return settingListUri(parentURI, null);
  }

  public static Uri settingListUri(Uri parentURI, String nestedSection) {
    Uri.Builder builder = parentURI.buildUpon();
    if (nestedSection != null) {
      builder = builder.appendPath(NESTED_SECTION_PREFIX).appendPath(nestedSection);
    }
    builder = builder.appendPath(ENDPOINT_SETTINGS);
    return builder.build();
  }

  /**
   * Content Provider End Point for listing a data values and meta data.
   *
   * @param parentURI
   *      Provider's URI
   * @param fieldId
   *      Field or setting identifier.
   * @return
   *      End point for querying a field or updating values.
   */
  public static Uri fieldUri(Uri parentURI, String nestedSection,
                               String fieldId) {
    Uri.Builder builder = parentURI.buildUpon();
    if (nestedSection != null) {
      builder = builder.appendPath(NESTED_SECTION_PREFIX).appendPath(nestedSection);
    }
    builder = builder.appendPath(ENDPOINT_SETTINGS).appendPath(fieldId);
    return builder.build();
  }

  public static Uri fieldUri(Uri parentURI, String fieldId) {
    return fieldUri(parentURI, null, fieldId);
  }

  public static Uri validationUri(Uri parentUri, String fieldId) {
    Uri.Builder builder = parentUri.buildUpon().appendPath(ENDPOINT_FIELD_VALIDATION);
    // A null fieldId gives the bare ValidateField endpoint.
    if (fieldId != null) {
      builder = builder.appendPath(fieldId);
    }
    return builder.build();
  }

  /**
   * Content Provider End Point for field options
   *
   * @param parentURI
   *      Provider's URI
   * @param id
   *      Field or setting identifier.
   * @return
   *      End point for querying a field's options.
   */
  public static Uri fieldOptionsUri(Uri parentURI, String nestedSection, String id) {
    // This appends "options" after the field id, e.g. .../Settings/proxy/options.
    return fieldUri(parentURI, nestedSection, id).buildUpon().appendPath(ENDPOINT_SUFFIX_OPTIONS).build();
  }

  /**
   * Content Provider End Point for querying a VariableField's attribute.
   *
   * @param parentURI
   *      Provider's URI
   * @param id
   *      Field or setting identifier.
   * @param attribute
   *      Attribute to access.
   * @return
   *      End point for querying a field's attribute.
   */
  public static Uri fieldAttributeURI(Uri parentURI, String nestedSection, String id,
                                      VariableFieldAttr attribute) {
    Uri fieldURI = fieldUri(parentURI, nestedSection, id);
    String suffix = (attribute != null) ? attribute.getSuffix() : null;
    if ((suffix != null) && (suffix.length() > 0)) {
      // The suffix is added unescaped, so it may carry slashes and add several segments. A null
      // attribute or empty suffix returns the plain field URI.
      return fieldURI.buildUpon().appendEncodedPath(suffix).build();
    } else {
      return fieldURI;
    }
  }
}
