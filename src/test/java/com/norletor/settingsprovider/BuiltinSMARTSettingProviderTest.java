package com.norletor.settingsprovider;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.norletor.settingsprovider.providers.BaseSMARTSettingProvider;
import com.norletor.settingsprovider.validation.SimpleFieldValidationCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BuiltinSMARTSettingProviderTest {
    private static final Uri BASE = Uri.parse("content://test.settings");

    public static class Provider extends BaseSMARTSettingProvider {
        String stored = "a";

        public Provider() {
            super(android.R.string.ok);
        }

        @Override
        public boolean onCreate() {
            super.onCreate();
            addField(FieldInfo.Type.Choice, "path", android.R.string.cancel)
                    .addSimpleOption("a", "A").addSimpleOption("b", "B")
                    .withValidation(new SimpleFieldValidationCallback() {
                        @Override
                        public boolean isValueAcceptable(String fieldID, Object value) {
                            return !"forbidden".equals(value);
                        }
                    });
            return true;
        }

        @Override
        public Object getFieldValue(String fieldId) {
            return stored;
        }

        @Override
        public boolean setFieldValue(String fieldId, Object newValue) {
            stored = (String) newValue;
            return true;
        }
    }

    @Test
    public void answersProviderInfoFieldsOptionsAndValidatedUpdates() {
        Robolectric.buildContentProvider(Provider.class).create("test.settings");
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        try (Cursor info = resolver.query(SettingsProviderContract.providerInfoEndpoint(BASE), null, null, null, null)) {
            info.moveToFirst();
            assertEquals("test.settings", info.getString(info.getColumnIndex("SMARTSettingsProviderIdentifier")));
        }
        try (Cursor field = resolver.query(SettingsProviderContract.fieldUri(BASE, "path"), null, null, null, null)) {
            field.moveToFirst();
            assertEquals("a", field.getString(field.getColumnIndex("value")));
            assertEquals("Choice", field.getString(field.getColumnIndex("type")));
        }
        try (Cursor options = resolver.query(SettingsProviderContract.fieldOptionsUri(BASE, null, "path"), null, null, null, null)) {
            assertEquals(2, options.getCount());
        }

        ContentValues rejected = new ContentValues();
        rejected.put("value", "forbidden");
        assertEquals(0, resolver.update(SettingsProviderContract.fieldUri(BASE, "path"), rejected, null, null));
        ContentValues accepted = new ContentValues();
        accepted.put("value", "b");
        assertEquals(1, resolver.update(SettingsProviderContract.fieldUri(BASE, "path"), accepted, null, null));
        try (Cursor field = resolver.query(SettingsProviderContract.fieldUri(BASE, "path"), null, null, null, null)) {
            field.moveToFirst();
            assertEquals("b", field.getString(field.getColumnIndex("value")));
        }
    }
}
