package com.norletor.settingsprovider.validation;

import com.norletor.settingsprovider.contracts.ValidationContract;

/**
 * Provides a simple boolean Allowed/Disallowed implementation, includes an extra parameter for passing a custom
 * rejection reason, with no other user prompts.
 */
public abstract class FieldValidationWithReasonCallback extends FieldValidationCallback
{
    /**
     * Return null to allow the value. Any non-null string, even an empty one, rejects it and
     * becomes the reason.
     */
    public abstract String checkValue(String fieldID, Object value);

    /**
     * Validates the field using {@link #checkValue(String, Object)}; a non-null result rejects the value and is passed
     * along as the rejection reason.
     *
     * @param fieldId The fieldID of the field being checked
     * @param value The new value for that field
     * @return Allowed, or Disallowed with the rejection reason
     */
    @Override
    public ValidationResponse validateField(String fieldId, Object value)
    {
        // Look for a response or NULL to signify allowed
        String reason = checkValue(fieldId, value);
        ValidationResponse response;

        if (reason == null)
        {
            response = new ValidationResponse(ValidationContract.ResponseType.Allowed);
        }
        else
        {
            // Disallowed, include the reason parameter to pass along
            response = new ValidationResponse(ValidationContract.ResponseType.Disallowed);
            // "RejectedReason" is only present on Disallowed responses. Allowed responses carry no
            // parameters.
            response.setField("RejectedReason", reason);
        }
        return response;
    }
}
