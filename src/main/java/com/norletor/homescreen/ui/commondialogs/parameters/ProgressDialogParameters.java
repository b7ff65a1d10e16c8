/*
 * Progress dialog parameters that add nothing but set the dialog type to PROGRESS_DIALOG on
 * construction.
 */
package com.norletor.homescreen.ui.commondialogs.parameters;

import com.norletor.homescreen.ui.commondialogs.types.DialogType;

public class ProgressDialogParameters extends AlertDialogParameters<ProgressDialogParameters> {

    public ProgressDialogParameters() {
        setDialogType(DialogType.PROGRESS_DIALOG);
    }
}
