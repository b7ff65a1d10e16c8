package com.norletor.settingsprovider.validation;

import com.norletor.settingsprovider.contracts.ValidationContract;

import java.util.HashMap;
import java.util.Map;

/**
 * Result of a field validation, holding the response type and any extra information that may be needed such as the
 * message for the prompt or title labels.
 */
public class ValidationResponse
{
    /**
     * HashMap accepts null values, so a setter called with null still creates its key.
     */
    protected Map<String, Object> parms = new HashMap<>();

    public ValidationResponse(ValidationContract.ResponseType type)
    {
        this.type = type;
    }

    public ValidationContract.ResponseType getResponse()
    {
        return type;
    }

    protected void setField(String fieldId, Object value)
    {
        parms.put(fieldId, value);
    }

    public Map<String, Object> encode()
    {
        // Returns the live map, not a copy, so changes made by the caller alter this response.
        return parms;
    }

    private final ValidationContract.ResponseType type;
}
