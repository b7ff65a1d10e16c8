package com.norletor.settingsprovider.validation;

import com.norletor.settingsprovider.contracts.ValidationContract;

/**
 * Provides a simple boolean Allowed/Disallowed implementation, with no other parameters or user prompts.
 */
public abstract class SimpleFieldValidationCallback extends FieldValidationCallback
{
    // Really the only method that this callback requires, returns TRUE if new update is allowed
    public abstract boolean isValueAcceptable(String fieldID, Object value);

    /**
     * Constructs a Validation Response that allows or disallows updating a particular field
     *
     * @param fieldID The fieldID of the field being checked
     * @param value The new value for that field
     * @return Allowed or Disallowed, no additional parameters are returned
     */
    @Override
    public ValidationResponse validateField(String fieldID, Object value)
    {
        // Only true maps to Allowed. No parameters are set, so encode() returns an empty map.
        ValidationContract.ResponseType response = isValueAcceptable(fieldID, value) ? ValidationContract.ResponseType.Allowed : ValidationContract.ResponseType.Disallowed;
        return new ValidationResponse(response);
    }
}
