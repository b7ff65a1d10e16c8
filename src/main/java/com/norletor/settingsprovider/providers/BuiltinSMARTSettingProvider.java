/*
 * Subclasses register fields with addField into an ordered map, and the content-provider calls
 * then read that map. query picks an endpoint from the URI's path segments and builds MatrixCursor
 * rows, taking each field's value from getFieldValue and its choices from getFieldOptions. update
 * runs the same check used by the validation endpoint, then setFieldValue, then a change
 * notification, in that order, so a refused value is neither stored nor announced. By default
 * getFieldValue returns the registered default and setFieldValue refuses every write, so a
 * subclass must override both to keep its own values. Every URI built here rests on baseAuthority,
 * which attachInfo sets before anything else runs.
 */
package com.norletor.settingsprovider.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.norletor.settingsprovider.BasicSettingOption;
import com.norletor.settingsprovider.FieldInfo;
import com.norletor.settingsprovider.FieldInfoResource;
import com.norletor.settingsprovider.SettingsExtendedOption;
import com.norletor.settingsprovider.SettingsProviderContract;
import com.norletor.settingsprovider.contracts.SettingsContract;
import com.norletor.settingsprovider.contracts.ValidationContract;
import com.norletor.settingsprovider.fields.VariableFieldAttr;
import com.norletor.settingsprovider.validation.FieldValidationCallback;
import com.norletor.settingsprovider.validation.ValidationResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The content provider behind a settings provider. It answers the endpoints of
 * SettingsProviderContract: the provider info, the list of fields, one field, a field's options
 * and a field's validation (the proposed value in the "value" query parameter); an update of a
 * field's "value" is validated, stored through setFieldValue and notified on the field's URI.
 */
public abstract class BuiltinSMARTSettingProvider extends ContentProvider implements SMARTSettingProvider
{
    /**
     * Column order here is the order of the cells in addFieldRow; a change to one must be made in
     * the other, or values land under the wrong column names.
     */
    private static final String[] FIELD_COLUMNS = {SettingsContract.COLUMN_SETTINGS_ID,
            SettingsContract.COLUMN_SETTINGS_TYPE, SettingsContract.COLUMN_SETTINGS_VALUE,
            SettingsContract.COLUMN_SETTINGS_DISPLAY_TYPE, SettingsContract.COLUMN_SETTINGS_NAME,
            SettingsContract.COLUMN_SETTINGS_CATEGORY, SettingsContract.COLUMN_SETTINGS_SUMMARY,
            SettingsContract.COLUMN_SETTINGS_HEADER_TEXT, SettingsContract.COLUMN_SETTINGS_FOOTER_TEXT,
            SettingsContract.COLUMN_SETTINGS_ICON, SettingsContract.COLUMN_SETTINGS_LOCKDOWN_BEHAVIOR,
            SettingsContract.COLUMN_SETTINGS_FLAGS};

    /**
     * Insertion order is kept, so the list query returns fields in the order they were added;
     * adding a field whose ID already exists replaces it but keeps the first one's position.
     */
    final Map<String, FieldInfoResource> providerFields = new LinkedHashMap<>();
    private String baseAuthority;

    @Override
    public void attachInfo(Context context, ProviderInfo info)
    {
        // Only the first of several semicolon-separated authorities is kept, e.g. "a.one;a.two"
        // gives "a.one"; it is set before super.attachInfo because that call runs onCreate.
        baseAuthority = info.authority.split(";")[0];
        super.attachInfo(context, info);
    }

    @Override
    public boolean onCreate()
    {
        return true;
    }

    String getBaseAuthority()
    {
        return baseAuthority;
    }

    abstract Cursor buildIdentifierInfo();

    @Override
    public FieldInfoResource addField(FieldInfo.Type type, String fieldName, int title)
    {
        return addField(new FieldInfoResource(getContext(), fieldName, type, title));
    }

    @Override
    public FieldInfoResource addField(FieldInfo.Type type, String fieldName, int title, int summary)
    {
        return addField(type, fieldName, title).withSummary(summary);
    }

    @Override
    public FieldInfoResource addField(FieldInfoResource field)
    {
        providerFields.put(field.getID(), field);
        return field;
    }

    public Object getFieldValue(String fieldId)
    {
        FieldInfoResource field = providerFields.get(fieldId);
        // An unknown ID gives null; a known one gives its default, so cursors show defaults until
        // a subclass overrides this.
        return field != null ? field.getDefaultValue() : null;
    }

    public boolean setFieldValue(String fieldId, Object newValue)
    {
        // Refusing here makes update return 0 for every field; a subclass that stores values must
        // override this and return true on success.
        return false;
    }

    public List<SettingsExtendedOption> getFieldOptions(String fieldId)
    {
        List<SettingsExtendedOption> options = new ArrayList<>();
        FieldInfoResource field = providerFields.get(fieldId);
        // A field without choices gives an empty list, so its options cursor has only the
        // option-ID column and no rows.
        if (field != null && field.getChoices() != null) {
            for (Map.Entry<String, Object> choice : field.getChoices().entrySet()) {
                options.add(new BasicSettingOption(choice.getKey(), choice.getValue()));
            }
        }
        return options;
    }

    protected void notifyFieldChanged(String fieldId, VariableFieldAttr attr)
    {
        // Observers of the field's attribute URI under this provider's authority are told; update
        // calls this with Value after a successful store.
        Uri uri = SettingsProviderContract.fieldAttributeURI(baseUri(), null, fieldId, attr);
        getContext().getContentResolver().notifyChange(uri, null);
    }

    private Uri baseUri()
    {
        return new Uri.Builder().scheme("content").authority(baseAuthority).build();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        List<String> path = uri.getPathSegments();
        // The info endpoint must equal the contract's URI exactly, query parameters included,
        // before any path segment is read.
        if (path.size() == 1 && uri.equals(SettingsProviderContract.providerInfoEndpoint(baseUri()))) {
            return buildIdentifierInfo();
        }
        if (path.isEmpty() || (!"Settings".equals(path.get(0)) && !"ValidateField".equals(path.get(0)))) {
            return null;
        }
        if ("ValidateField".equals(path.get(0))) {
            // ValidateField/<id> validates the raw "value" query parameter, a String or null when
            // absent; any other depth gives null.
            return path.size() == 2 ? validate(path.get(1), uri.getQueryParameter("value")) : null;
        }
        MatrixCursor cursor = new MatrixCursor(FIELD_COLUMNS);
        if (path.size() == 1) {
            for (FieldInfoResource field : providerFields.values()) {
                addFieldRow(cursor, field);
            }
            return cursor;
        }
        FieldInfoResource field = providerFields.get(path.get(1));
        // An unknown ID gives null, not an empty cursor.
        if (field == null) {
            return null;
        }
        // Settings/<id>/<options suffix> returns the option cursor; any other third or later
        // segment falls through to the single-field row.
        if (path.size() == 3 && VariableFieldAttr.Options.getSuffix().equals(path.get(2))) {
            return buildOptions(field.getID());
        }
        addFieldRow(cursor, field);
        return cursor;
    }

    private void addFieldRow(MatrixCursor cursor, FieldInfoResource field)
    {
        // Types whose hasValue is false get a null value cell, and a Boolean is written as the
        // string "true" or "false".
        Object value = field.getType().hasValue() ? getFieldValue(field.getID()) : null;
        cursor.addRow(new Object[] {field.getID(), field.getType().name(),
                value instanceof Boolean ? value.toString() : value, field.getDisplayType(), field.getName(),
                field.getCategory(), field.getSummary(), field.getHeader(), field.getFooter(),
                field.getIconResource(), field.getLockdownBehavior().toInteger(), field.getFlags()});
    }

    private Cursor buildOptions(String fieldId)
    {
        List<SettingsExtendedOption> options = getFieldOptions(fieldId);
        // Columns are the option ID followed by every key any option serializes, in first-seen
        // order; e.g. options with keys {a, b} and {b, c} give [option ID, a, b, c]. Every cell,
        // the option ID included, is looked up in that option's map, so the first option's c cell
        // is null.
        List<String> columns = new ArrayList<>();
        columns.add(SettingsContract.COLUMN_OPTION_ID);
        for (SettingsExtendedOption option : options) {
            for (String key : option.serialize().keySet()) {
                if (!columns.contains(key)) {
                    columns.add(key);
                }
            }
        }
        MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
        for (SettingsExtendedOption option : options) {
            Map<String, Object> values = option.serialize();
            Object[] row = new Object[columns.size()];
            for (int i = 0; i < row.length; i++) {
                row[i] = values.get(columns.get(i));
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private Cursor validate(String fieldId, Object value)
    {
        ValidationResponse response = check(fieldId, value);
        // An unknown field gives no cursor at all.
        if (response == null) {
            return null;
        }
        Map<String, Object> parms = response.encode();
        List<String> columns = new ArrayList<>();
        columns.add(ValidationContract.VALIDATION_FIELD_RESPONSE);
        columns.addAll(parms.keySet());
        List<Object> row = new ArrayList<>();
        // The response type's integer comes first, then the encoded entries; keys and values come
        // from the same map, so they stay paired.
        row.add(response.getResponse().toInteger());
        row.addAll(parms.values());
        MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
        cursor.addRow(row);
        return cursor;
    }

    /**
     * Null for an unknown field; Allowed when the field has no validation callback.
     */
    private ValidationResponse check(String fieldId, Object value)
    {
        FieldInfoResource field = providerFields.get(fieldId);
        if (field == null) {
            return null;
        }
        FieldValidationCallback callback = field.getValidationCallback();
        // A callback's answer is returned as given, including null, which both callers treat like
        // an unknown field.
        return callback != null ? callback.validateField(fieldId, value)
                : new ValidationResponse(ValidationContract.ResponseType.Allowed);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        List<String> path = uri.getPathSegments();
        // Only Settings/<id> with non-null values is accepted; any other shape changes nothing and
        // returns 0.
        if (path.size() != 2 || !"Settings".equals(path.get(0)) || values == null) {
            return 0;
        }
        String fieldId = path.get(1);
        // A missing value column gives null, which is still passed to validation and, if allowed,
        // to setFieldValue.
        Object value = values.get(SettingsContract.COLUMN_SETTINGS_VALUE);
        ValidationResponse response = check(fieldId, value);
        // Short-circuiting keeps the order: setFieldValue runs only for an Allowed response, and
        // the notification and the count of 1 follow only a successful store.
        if (response == null || response.getResponse() != ValidationContract.ResponseType.Allowed
                || !setFieldValue(fieldId, value)) {
            return 0;
        }
        notifyFieldChanged(fieldId, VariableFieldAttr.Value);
        return 1;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public String getType(Uri uri)
    {
        return null;
    }
}
