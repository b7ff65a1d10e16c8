package com.norletor.settingsprovider.validation;

import android.content.Context;
import android.content.res.Resources;

import com.norletor.settingsprovider.contracts.ValidationContract;

/**
 * Validation response for showing a simple prompt message before allowing a field update.
 */
public class PromptValidationResponse extends ValidationResponse
{
    /**
     * Constructs a Validation Response that prompts for confirmation before updating a particular field
     *
     * @param titleStringResId  Optional title text resource, 0 if not used
     * @param messageStringResId  Main text shown in the prompt field
     * @param okStringResId Label for the accept button, 0 if not used
     * @param cancelStringResId  Label for the cancel button, 0 if not used
     */
    public PromptValidationResponse(Context context, int titleStringResId, int messageStringResId, int okStringResId, int cancelStringResId)
    {
        // Delegates to the Resources overload so that ids of 0 become null instead of throwing.
        this(context.getResources(), titleStringResId, messageStringResId, okStringResId, cancelStringResId);
    }

    /**
     * Constructs a Validation Response that prompts for confirmation before updating a particular field
     *
     * @param messageStringResId  Main text shown in the prompt field
     */
    protected PromptValidationResponse(Context context, int messageStringResId)
    {
        // Title, OK and cancel ids are all passed as 0, so only the message is resolved and the
        // other three are stored as null.
        this(context, 0, messageStringResId);
    }

    /**
     * Constructs a Validation Response that prompts for confirmation before updating a particular field
     *
     * @param titleStringResId  Optional title text resource, 0 if not used
     * @param messageStringResId  Main text shown in the prompt field
     */
    public PromptValidationResponse(Context context, int titleStringResId, int messageStringResId)
    {
        this(context, titleStringResId, messageStringResId, 0, 0);
    }

    private static String getString(Resources resources, int stringResId)
    {
        // Android never assigns 0 to a real resource, so 0 is used as "not used" and yields null.
        // Any other id must exist, or getString throws.
        return stringResId == 0 ? null : resources.getString(stringResId);
    }

    /**
     * Constructs a Validation Response that prompts for confirmation before updating a particular field
     *
     * @param titleStringResId  Optional title text resource, 0 if not used
     * @param messageStringResId  Main text shown in the prompt field
     * @param okStringResId Label for the accept button, 0 if not used
     * @param cancelStringResId  Label for the cancel button, 0 if not used
     */
    public PromptValidationResponse(Resources resources, int titleStringResId, int messageStringResId, int okStringResId, int cancelStringResId)
    {
        // The message id also goes through getString, so a message id of 0 produces a null message
        // rather than an error.
        this(getString(resources, titleStringResId), getString(resources, messageStringResId),
                getString(resources, okStringResId), getString(resources, cancelStringResId));
    }

    /**
     * Constructs a Validation Response that prompts for confirmation before updating a particular field
     *
     * @param title  Optional title text
     * @param message  Main text shown in the prompt field
     * @param okText Label for the accept button
     * @param cancelText  Label for the cancel button
     */
    public PromptValidationResponse(String title, String message, String okText, String cancelText)
    {
        // All four keys are always written, with null values for the unused parts.
        super(ValidationContract.ResponseType.PromptForConfirmation);
        setPromptTitle(title);
        setPromptMessage(message);
        setOKButtonText(okText);
        setCancelButtonText(cancelText);
    }

    /**
     * Override the cancel button text label
     *
     * @param cancelText New button label, only affects current prompt
     */
    public void setCancelButtonText(String cancelText)
    {
        // The setters only replace map entries, so calling one after construction overrides what
        // the constructor stored.
        setField("promptCancel", cancelText);
    }

    /**
     * Override the OK button text label
     *
     * @param okText New button label, only affects current prompt
     */
    public void setOKButtonText(String okText)
    {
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
