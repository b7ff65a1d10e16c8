/*
 * Subclasses return the response; a field with no callback is treated as Allowed.
 */
package com.norletor.settingsprovider.validation;

/**
 * Checks a proposed value of a settings field before the provider stores it.
 */
public abstract class FieldValidationCallback
{
    public abstract ValidationResponse validateField(String fieldID, Object value);
}
