/*
 * Builds and shows the dialogs of an export-to-PDF flow: choosing a USB device, export progress,
 * duplicate-name conflict prompts, cancelling, and errors. Each method reads its texts from the
 * context's string resources and fills a parameter builder. It then hands the builder to the
 * dialog service together with the caller's callback, or with none, so button handling happens
 * outside this class. Every dialog here is built as not cancelable and not end of flow. Conflict
 * messages are made by literal placeholder substitution in resource templates and then parsed as
 * HTML.
 */
package com.norletor.homescreen.files.export;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import com.norletor.homescreen.R;
import com.norletor.homescreen.dialog.IDialogService;
import com.norletor.homescreen.ui.commondialogs.callbacks.DialogCallback;
import com.norletor.homescreen.ui.commondialogs.parameters.AlertDialogParameters;
import com.norletor.homescreen.ui.commondialogs.parameters.OptionDialogParameters;
import com.norletor.homescreen.ui.commondialogs.parameters.ProgressDialogParameters;
import com.norletor.homescreen.ui.commondialogs.types.AlignmentType;
import com.norletor.homescreen.ui.commondialogs.types.ChoiceType;
import com.norletor.storagemanager.StorageDevice;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class ExportView {

    /**
     * The context is used only to resolve string resources, and the dialog service displays and
     * dismisses every dialog built here.
     */
    private Context mContext;
    private IDialogService mDialogService;

    public ExportView(Context context, IDialogService dialogService) {
        mContext = context;
        mDialogService = dialogService;
    }

    /**
     * Lists the devices as a single-choice list whose keys are device paths and whose labels are
     * the bold device names. Next starts disabled and is flagged to enable on input. The choice is
     * reported through the callback.
     */
    public void showUsbPicker(Collection<StorageDevice> devices, DialogCallback dialogCallback) {

        //Set up options
        Map<String, CharSequence> options = new LinkedHashMap<>();
        // LinkedHashMap keeps the devices in iteration order. If two devices share a path, the
        // later name replaces the earlier one but keeps the earlier position.
        for (StorageDevice device : devices) {
            options.put(device.getPath(), makeTextBold(device.getName()));
        }

        //Show USB picker
        OptionDialogParameters params = new OptionDialogParameters()
            .setTitle(mContext.getString(R.string.usb_select))
            .setMessage(mContext.getString(R.string.usb_select_msg))
            .withWarningStrip(true)
            .withButtons(true)
            .withPositiveButton(true)
            .setPositiveButtonDisabled(true)
            .setPositiveButtonEnabledOnInput(true)
            .setPositiveButtonText(mContext.getString(R.string.next))
            .withNegativeButton(true)
            .setNegativeButtonText(mContext.getString(R.string.cancel))
            .setCancelable(false)
            .setEndOfFlow(false)
            .setChoiceMap(options)
            .setChoiceType(ChoiceType.SINGLE)
            .setAlignmentType(AlignmentType.START_OFFSET);
        mDialogService.showDialog(params, dialogCallback);
    }

    /**
     * Progress dialog whose only button is a cancel button. The callback receives that button's
     * presses.
     */
    public void showProgressDialog(DialogCallback dialogCallback) {

        //Show export progress dialog
        ProgressDialogParameters progressParams = new ProgressDialogParameters()
            .setTitle(mContext.getString(R.string.exporting_to_pdf))
            .setMessage(mContext.getString(R.string.do_not_remove_usb))
            .withWarningStrip(false)
            .withButtons(true)
            .withNegativeButton(true)
            .setNegativeButtonText(mContext.getString(R.string.cancel))
            .setCancelable(false)
            .setEndOfFlow(false);
        mDialogService.showDialog(progressParams, dialogCallback);
    }

    /**
     * Same texts as showProgressDialog, but the cancel button is shown disabled and no callback is
     * passed, so nothing is registered for its buttons.
     */
    public void showProgressDialogWithoutCancel() {

        //Show export progress dialog with a disabled cancel button
        ProgressDialogParameters progressParams = new ProgressDialogParameters()
            .setTitle(mContext.getString(R.string.exporting_to_pdf))
            .setMessage(mContext.getString(R.string.do_not_remove_usb))
            .withWarningStrip(false)
            .withButtons(true)
            .withNegativeButton(true)
            .setNegativeButtonText(mContext.getString(R.string.cancel))
            .setNegativeButtonDisabled(true)
            .setCancelable(false)
            .setEndOfFlow(false);
        mDialogService.showDialog(progressParams, null);
    }

    /**
     * The template's "%1$s.pdf" token is replaced literally, including its ".pdf" suffix, by the
     * quoted name. For example, the name report becomes "report" in the message. If the template
     * lacks that exact token, the message stays unchanged. The result is parsed as HTML, so markup
     * in the template is rendered.
     */
    public void showSingleConflictResolutionWithCancel(String name, DialogCallback dialogCallback) {

        //Ask what to do
        String errorMessage = mContext.getString(R.string.export_conflict_info).replace("%1$s.pdf", "\"" + name + "\"");
        AlertDialogParameters conflictParams = new AlertDialogParameters()
            .setTitle(mContext.getString(R.string.duplicate_file_names))
            .setMessage(Html.fromHtml(errorMessage))
            .withWarningStrip(true)
            .withButtons(true)
            .withNegativeButton(true)
            .setNegativeButtonText(mContext.getString(R.string.cancel))
            .withNeutralButton(true)
            .setNeutralButtonText(mContext.getString(R.string.replace))
            .withPositiveButton(true)
            .setPositiveButtonText(mContext.getString(R.string.keep_both))
            .setCancelable(false)
            .setEndOfFlow(false);
        mDialogService.showDialog(conflictParams, dialogCallback);
    }

    /**
     * Identical to the cancel variant except that the negative button reads Skip instead of
     * Cancel, so the caller can skip this one file rather than stop the export.
     */
    public void showSingleConflictResolutionWithSkip(String name, DialogCallback dialogCallback) {

        //Ask what to do
        String errorMessage = mContext.getString(R.string.export_conflict_info).replace("%1$s.pdf", "\"" + name + "\"");
        AlertDialogParameters conflictParams = new AlertDialogParameters()
            .setTitle(mContext.getString(R.string.duplicate_file_names))
            .setMessage(Html.fromHtml(errorMessage))
            .withWarningStrip(true)
            .withButtons(true)
            .withNegativeButton(true)
            .setNegativeButtonText(mContext.getString(R.string.skip))
            .withNeutralButton(true)
            .setNeutralButtonText(mContext.getString(R.string.replace))
            .withPositiveButton(true)
            .setPositiveButtonText(mContext.getString(R.string.keep_both))
            .setCancelable(false)
            .setEndOfFlow(false);
        mDialogService.showDialog(conflictParams, dialogCallback);
    }

    /**
     * Two placeholders are replaced in order: "%1$d" by the count and "%2$s.pdf" by the quoted
     * name. For example, size 3 and name a give 3 and "a".
     */
    public void showMultiConflictResolution(int size, String name, DialogCallback dialogCallback) {

        //Ask what to do
        String errorMessage = mContext.getString(R.string.export_multi_conflict_info)
            .replace("%1$d", Integer.toString(size))
            .replace("%2$s.pdf", "\"" + name + "\"");
        // A single entry keyed "apply_to_all" is offered under multi-choice type next to the Skip,
        // Replace and Keep both buttons.
        Map<String, CharSequence> options = new LinkedHashMap<>();
        options.put("apply_to_all", mContext.getString(R.string.apply_to_all_duplicates));
        OptionDialogParameters conflictParams = new OptionDialogParameters()
            .setTitle(mContext.getString(R.string.duplicate_file_names))
            .setMessage(Html.fromHtml(errorMessage))
            .withWarningStrip(true)
            .withButtons(true)
            .withNegativeButton(true)
            .setNegativeButtonText(mContext.getString(R.string.skip))
            .withNeutralButton(true)
            .setNeutralButtonText(mContext.getString(R.string.replace))
            .withPositiveButton(true)
            .setPositiveButtonText(mContext.getString(R.string.keep_both))
            .setAlignmentType(AlignmentType.START_JUSTIFIED)
            .setChoiceType(ChoiceType.MULTI)
            .setChoiceMap(options)
            .setCancelable(false)
            .setEndOfFlow(false);

        mDialogService.showDialog(conflictParams, dialogCallback);
    }

    /**
     * Shown while cancelling. It has no buttons, so the user cannot act until it is dismissed.
     */
    public void showCancelExport(DialogCallback dialogCallback) {
        ProgressDialogParameters cancelParams = new ProgressDialogParameters()
            .setTitle(mContext.getString(R.string.cancelling_export_to_pdf))
            .setMessage(mContext.getString(R.string.do_not_remove_usb_cancel))
            .withButtons(false)
            .setCancelable(false)
            .setEndOfFlow(false);

        mDialogService.showDialog(cancelParams, dialogCallback);
    }

    /**
     * Alert with only an OK button, reported through the callback.
     */
    public void showError(DialogCallback dialogCallback) {

        //Show export error
        AlertDialogParameters errorParams = new AlertDialogParameters()
            .setTitle(mContext.getString(R.string.error_exporting_to_pdf_title))
            .setMessage(mContext.getString(R.string.error_exporting_to_pdf_message))
            .withWarningStrip(true)
            .withButtons(true)
            .withPositiveButton(true)
            .setPositiveButtonText(mContext.getString(R.string.ok))
            .setCancelable(false)
            .setEndOfFlow(false);
        mDialogService.showDialog(errorParams, dialogCallback);
    }

    /**
     * Closes the dialog through the service, whichever method showed it.
     */
    public void dismiss() {
        mDialogService.dismiss();
    }

    // Utility Methods

    public String getString(int resId) {
        // Resolves a string resource through the same context the dialogs use.
        return mContext.getString(resId);
    }

    /**
     * Null or empty text gives "" because TextUtils.isEmpty covers both cases, so the option map
     * never gets a null label.
     */
    private CharSequence makeTextBold(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        Spannable spannable = new SpannableString(text);
        // The bold span covers the whole text, for example 0 to 3 for "USB". EXCLUSIVE_EXCLUSIVE
        // keeps text later inserted at either edge un-bolded.
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
