package com.norletor.settingsprovider.providers;

import com.norletor.settingsprovider.FieldInfo;
import com.norletor.settingsprovider.FieldInfoResource;

/**
 * This is a helper interface for adding field definitions to a Settings Provider
 * 
 */
public interface SMARTSettingProvider
{
    /**
     * Adds a field to the provider.
     * 
     * @param type The data type possible for this field.
     * @param fieldName The internal ID of the field, must be unique
     * @param title The resource ID of the main title of the field
     * @return Resource object allowing the rest of the field attributes to be set
     */
    public FieldInfoResource addField(FieldInfo.Type type, String fieldName, int title);

    /**
     * Same as standard addField but has an added summary parameter
     * 
     * @param type Type of value that this field will contain
     * @param fieldName The internal key for this field, must be unique
     * @param title The title that will be used in the main list view for this field
     * @param summary The summary text that will be shown underneath the title in the main view
     * @return A field resource, for extra method parameters
     */
    public FieldInfoResource addField(FieldInfo.Type type, String fieldName, int title, int summary);

    /**
     * Adds a field definition to the fields of the settings provider
     * 
     * @param field The field to insert into the collection of fields
     * @return The field that was added to the collection
     */
    public FieldInfoResource addField(FieldInfoResource field);
}
