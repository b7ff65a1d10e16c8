package com.norletor.settingsprovider.validation;

import android.content.Context;

import com.norletor.settingsprovider.contracts.ValidationContract;

/**
 * Validation response for showing a simple error prompt message when rejecting a field update.
 */
public class ErrorPromptValidationResponse extends ValidationResponse
{
    /**
     * Constructs a Validation Response that prompts for an error
     *
     * @param titleStringResId  Title text resource
     * @param messageStringResId  Main text shown in the prompt field
     * @param okStringResId Label for the accept button
     */
    public ErrorPromptValidationResponse(Context context, int titleStringResId, int messageStringResId, int okStringResId)
    {
        // All three ids are resolved directly with no 0 check, so each must name an existing
        // string resource or construction throws.
        this(context.getString(titleStringResId), context.getString(messageStringResId), context.getString(okStringResId));
    }

    /**
     * Constructs a Validation Response that prompts for an error
     *
     * @param messageStringResId  Main text shown in the prompt field
     */
    protected ErrorPromptValidationResponse(Context context, int messageStringResId)
    {
        // Only the message is resolved. The title and OK label are still stored, with null values,
        // so their keys exist in the encoded map.
        this(null, context.getString(messageStringResId), null);
    }

    /**
     * Constructs a Validation Response that prompts for an error
     *
     * @param titleStringResId  Title text resource
     * @param messageStringResId  Main text shown in the prompt field
     */
    public ErrorPromptValidationResponse(Context context, int titleStringResId, int messageStringResId)
    {
        this(context.getString(titleStringResId), context.getString(messageStringResId), null);
    }

    /**
     * Constructs a Validation Response that prompts for an error
     *
     * @param title  Optional title text
     * @param message  Main text shown in the prompt field
     * @param okText Label for the accept button
     */
    public ErrorPromptValidationResponse(String title, String message, String okText)
    {
        // The type is fixed to PromptForError. The setters afterwards write the same map keys that
        // later calls overwrite.
        super(ValidationContract.ResponseType.PromptForError);
        setPromptTitle(title);
        setPromptMessage(message);
        setOKButtonText(okText);
    }

    /**
     * Override the OK button text label
     *
     * @param okText New button label, only affects current prompt
     */
    public void setOKButtonText(String okText)
    {
        // Uses the same "promptOK" key as PromptValidationResponse, so both prompt kinds encode
        // their labels alike.
        setField("promptOK", okText);
    }

    /**
     * Override the message text for the prompt
     *
     * @param message Main text shown in the prompt field
     */
    public void setPromptMessage(String message)
    {
        setField("promptMessage", message);
    }

    /**
     * Override the title text for the prompt
     *
     * @param title New title, only affects current prompt
     */
    public void setPromptTitle(String title)
    {
        setField("promptTitle", title);
    }
}
