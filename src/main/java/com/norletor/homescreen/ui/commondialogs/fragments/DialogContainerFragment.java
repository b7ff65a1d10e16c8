/*
 * Shows a dimmed, title-less dialog window built from the AlertDialogParameters stored in its
 * arguments: a required title, an optional message, an optional warning strip and up to three
 * buttons. For any type other than ALERT_DIALOG it also embeds a child BaseDialogFragment made by
 * DialogFragmentFactory. showDialog stores the DialogCallback and commits the fragment,
 * onViewCreated then runs updateUi followed by addFragment, and updateDialog reruns that pair on
 * the same view with new parameters. The child reports entered values through the Callback methods
 * into mResults, which a button click hands to onButtonClicked. A dismissal that no click has
 * already reported goes to onDialogDismissed instead.
 */
package com.norletor.homescreen.ui.commondialogs.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.norletor.homescreen.ui.R;
import com.norletor.homescreen.ui.RippleEffectButton;
import com.norletor.homescreen.ui.commondialogs.callbacks.DialogCallback;
import com.norletor.homescreen.ui.commondialogs.parameters.AlertDialogParameters;
import com.norletor.homescreen.ui.commondialogs.types.DialogType;

public class DialogContainerFragment extends DialogFragment implements BaseDialogFragment.Callback {

    public static final String TAG = DialogContainerFragment.class.getSimpleName();

    /**
     * Static, so every instance shares it; updateUi reloads it from the dimension resource on each
     * pass before any margin is shifted by it.
     */
    private static int sWarningStripWidth;

    private DialogCallback mCallback;
    /**
     * Set when a button click has already reported the outcome, or when the view is torn down, so
     * the teardown paths do not also report onDialogDismissed. updateUi resets it on every pass.
     */
    private boolean mButtonCallbackCalled;
    /**
     * When true, a button click reports its result and then dismisses; when false the window stays
     * open after the click.
     */
    private boolean mEndOfFlow;
    /**
     * True while the title, message, fragment container and buttons row have their start margin
     * reduced by sWarningStripWidth; it lets repeated updateUi passes shift them at most once in
     * each direction.
     */
    private boolean mViewsShiftedLeft;
    private View mParentView;

    // Results reported by the embedded dialog fragment, keyed by field index
    private SparseArray<String> mResults;

    //Buttons
    private RippleEffectButton mPositiveButton;
    private RippleEffectButton mNegativeButton;
    private RippleEffectButton mNeutralButton;

    //Input fields validation
    private boolean mPositiveButtonDisabled;
    /**
     * An EnabledOnInput flag only matters when its button is also disabled; such buttons are the
     * only ones setButtonsEnabled can toggle.
     */
    private boolean mPositiveButtonEnabledOnInput;
    private boolean mNegativeButtonDisabled;
    private boolean mNegativeButtonEnabledOnInput;
    private boolean mNeutralButtonDisabled;
    private boolean mNeutralButtonEnabledOnInput;

    /**
     * The parameters travel in the arguments under "parameters", the same key onViewCreated reads
     * and updateUi rewrites.
     */
    public static DialogContainerFragment newInstance(AlertDialogParameters parameters) {
        DialogContainerFragment instance = new DialogContainerFragment();

        Bundle args = new Bundle();
        args.putParcelable("parameters", parameters);
        instance.setArguments(args);

        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Window set-up: 0.65 dim behind, a transparent background so only the inflated layout
        // draws, and no title bar; requestFeature has to run before content is added to the
        // window, which this method precedes.
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams windowLayoutParams = dialogWindow.getAttributes();
            windowLayoutParams.dimAmount = 0.65f;
            windowLayoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

            dialogWindow.setAttributes(windowLayoutParams);
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
        }

        return dialog;
    }

    @Override
    public void onDestroyView() {
        // For a retained instance, clearing the dismiss message keeps the dialog's teardown in
        // super.onDestroyView from reaching this fragment's onDismiss.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }

        // Tearing down the view is not a dismissal; onDismiss reports real ones, so keep the
        // dialog's teardown below from reporting one.
        mButtonCallbackCalled = true;

        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.homescreen_dialogs_container_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Extract parameters
        AlertDialogParameters parameters = getArguments().getParcelable("parameters");
        // Showing the container without parameters fails at once rather than leaving an empty
        // window.
        if (parameters == null) {
            throw new IllegalArgumentException(TAG + ": Parameters are null");
        }

        // Kept so updateDialog can redraw this same view without inflating a new one.
        mParentView = view;

        // Now update UI based on parameters
        updateUi(parameters, view);

        // After UI is updated, attach specific dialog fragments, if necessary.
        addFragment(parameters);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // After a button click the flag is already true, so a dismissDialog that follows an
        // end-of-flow click is not reported a second time; a cancel by back press leaves it false
        // and is reported.
        if (mCallback != null && !mButtonCallbackCalled) {
            mCallback.onDialogDismissed();
        }
        super.onDismiss(dialog);
    }

    private void updateUi(AlertDialogParameters parameters, View view) {
        // Always set the argument. To ensure that when view is recreated
        // the current params are passed down.
        getArguments().putParcelable("parameters", parameters);

        // Each pass starts with no click recorded and an empty result set, so values entered for a
        // previous step are not handed to the next click.
        mButtonCallbackCalled = false;
        mResults = new SparseArray<>();
        mEndOfFlow = parameters.isEndOfFlow();

        //Cancelability
        setCancelable(parameters.isCancelable());

        TextView titleTextView = view.findViewById(R.id.commondialogs_dialog_title);
        TextView messageTextView = view.findViewById(R.id.commondialogs_dialog_message);
        View warningStripView = view.findViewById(R.id.commondialogs_warning_strip);

        FrameLayout fragmentContainer = view.findViewById(R.id.commondialogs_dialog_fragment_container);
        // Read before the shift code below, which adds or subtracts this width.
        sWarningStripWidth = (int) getResources().getDimension(R.dimen.commondialogs_warning_strip_width);

        //Title
        CharSequence title = parameters.getTitle();
        // A missing or empty title throws, so every parameter set must carry one.
        if (!TextUtils.isEmpty(title)) {
            titleTextView.setText(title);
        } else {
            throw new IllegalStateException(TAG + ": Dialog title cannot be null or empty");
        }

        //Message
        CharSequence message = parameters.getMessage();
        if (!TextUtils.isEmpty(message)) {
            // A previous pass may have hidden the message view, so it is made visible again before
            // the text is set.
            if (messageTextView.getVisibility() == View.GONE) {
                messageTextView.setVisibility(View.VISIBLE);
            }
            messageTextView.setText(message);
        } else {
            messageTextView.setVisibility(View.GONE);
        }

        RelativeLayout buttonsContainer = view.findViewById(R.id.commondialogs_buttons_container);
        //Buttons
        mPositiveButton = view.findViewById(R.id.commondialogs_positive_button);
        mNegativeButton = view.findViewById(R.id.commondialogs_negative_button);
        mNeutralButton = view.findViewById(R.id.commondialogs_neutral_button);
        // Hide the buttons container when the dialog has no buttons
        buttonsContainer.setVisibility(parameters.hasButtons() ? View.VISIBLE : View.GONE);
        // Alert dialogs have no embedded fragment, so the fragment container is hidden
        fragmentContainer.setVisibility(parameters.getDialogType() == DialogType.ALERT_DIALOG ?
                View.GONE : View.VISIBLE);

        // Example with a start margin of 24 and a strip width of 8: turning the strip on moves all
        // four views to 16, and a later pass without the strip moves them back to 24; the
        // mViewsShiftedLeft check stops a second pass from going to 8.
        if (parameters.hasWarningStrip()) {
            if (!mViewsShiftedLeft) {
                shiftViewToLeft(titleTextView);
                shiftViewToLeft(messageTextView);
                shiftViewToLeft(fragmentContainer);
                shiftViewToLeft(buttonsContainer);
            }
            warningStripView.setVisibility(View.VISIBLE);
        } else {
            if (mViewsShiftedLeft) {
                shiftViewToRight(titleTextView);
                shiftViewToRight(messageTextView);
                shiftViewToRight(fragmentContainer);
                shiftViewToRight(buttonsContainer);
            }
            warningStripView.setVisibility(View.GONE);
        }

        // Empty button texts fall back to the platform's yes, no and cancel strings.
        CharSequence btnText = parameters.getPositiveButtonText();
        if (TextUtils.isEmpty(btnText)) {
            mPositiveButton.setText(android.R.string.yes);
        } else {
            mPositiveButton.setText(btnText);
        }

        btnText = parameters.getNegativeButtonText();
        if (TextUtils.isEmpty(btnText)) {
            mNegativeButton.setText(android.R.string.no);
        } else {
            mNegativeButton.setText(btnText);
        }

        btnText = parameters.getNeutralButtonText();
        if (TextUtils.isEmpty(btnText)) {
            mNeutralButton.setText(android.R.string.cancel);
        } else {
            mNeutralButton.setText(btnText);
        }

        // A button disabled here also loses its shadow border; later toggles through
        // setButtonsEnabled change only the enabled state.
        mPositiveButtonDisabled = parameters.isPositiveButtonDisabled();
        mPositiveButton.enableShadowBorder(!mPositiveButtonDisabled);
        mPositiveButton.setEnabled(!mPositiveButtonDisabled);
        mNegativeButtonDisabled = parameters.isNegativeButtonDisabled();
        mNegativeButton.enableShadowBorder(!mNegativeButtonDisabled);
        mNegativeButton.setEnabled(!mNegativeButtonDisabled);
        mNeutralButtonDisabled = parameters.isNeutralButtonDisabled();
        mNeutralButton.enableShadowBorder(!mNeutralButtonDisabled);
        mNeutralButton.setEnabled(!mNeutralButtonDisabled);
        mPositiveButtonEnabledOnInput = parameters.isPositiveButtonEnabledOnInput();
        mNegativeButtonEnabledOnInput = parameters.isNegativeButtonEnabledOnInput();
        mNeutralButtonEnabledOnInput = parameters.isNeutralButtonEnabledOnInput();

        // Listeners are attached only when a callback is present at this pass; showDialog and
        // updateDialog both set it first.
        if (mCallback != null) {
            mPositiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag is set before the callback runs, so the dismiss that may follow is
                    // not also reported as onDialogDismissed; the listener passes the live
                    // mResults instance.
                    mButtonCallbackCalled = true;
                    mCallback.onButtonClicked(DialogInterface.BUTTON_POSITIVE, mResults);
                    if (mEndOfFlow) {
                        dismissDialog();
                    }
                }
            });

            mNegativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mButtonCallbackCalled = true;
                    mCallback.onButtonClicked(DialogInterface.BUTTON_NEGATIVE, mResults);
                    if (mEndOfFlow) {
                        dismissDialog();
                    }
                }
            });

            mNeutralButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mButtonCallbackCalled = true;
                    mCallback.onButtonClicked(DialogInterface.BUTTON_NEUTRAL, mResults);
                    if (mEndOfFlow) {
                        dismissDialog();
                    }
                }
            });
        }

        // Visibility and position are settled last, once texts and enabled states are in place.
        configurePositiveButton(parameters);
        configureNegativeButton(parameters);
        configureNeutralButton(parameters);
    }

    private void configurePositiveButton(AlertDialogParameters parameters) {
        mPositiveButton.setVisibility(parameters.hasPositiveButton() ? View.VISIBLE : View.GONE);
    }

    private void configureNegativeButton(AlertDialogParameters parameters) {
        mNegativeButton.setVisibility(parameters.hasNegativeButton() ? View.VISIBLE : View.GONE);

        if (!parameters.hasNegativeButton()) {
            return;
        }

        // Rules are removed first because these layout params persist across updateUi passes and
        // would otherwise keep the previous placement.
        RelativeLayout.LayoutParams negativeButtonLayoutParams =
                (RelativeLayout.LayoutParams) mNegativeButton.getLayoutParams();
        negativeButtonLayoutParams.removeRule(RelativeLayout.START_OF);
        negativeButtonLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
        // With a positive button the negative sits to the start of the neutral one, or of the
        // positive one when there is no neutral, and uses the plain style; alone on the end it
        // takes the positive-button background and blue text.
        if (parameters.hasPositiveButton()) {
            if (parameters.hasNeutralButton()) {
                negativeButtonLayoutParams.addRule(RelativeLayout.START_OF,
                        R.id.commondialogs_neutral_button);
            } else {
                negativeButtonLayoutParams.addRule(RelativeLayout.START_OF,
                        R.id.commondialogs_positive_button);
            }
            mNegativeButton.setBackground(ContextCompat.getDrawable(getActivity().getApplicationContext(),
                    R.drawable.commondialogs_button_background));
            mNegativeButton.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(),
                    R.color.commondialogs_button_text_color));
        } else {
            negativeButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            mNegativeButton.setBackground(ContextCompat.getDrawable(getActivity().getApplicationContext(),
                    R.drawable.commondialogs_positive_button_background));
            mNegativeButton.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(),
                    R.color.commondialogs_blue_button_text_color));
        }
        mNegativeButton.setLayoutParams(negativeButtonLayoutParams);
    }

    private void configureNeutralButton(AlertDialogParameters parameters) {
        mNeutralButton.setVisibility(parameters.hasNeutralButton() ? View.VISIBLE : View.GONE);

        if (!parameters.hasNeutralButton()) {
            return;
        }

        // Old rules are cleared for the same reason as in configureNegativeButton; with all three
        // buttons the row reads negative, neutral, positive from the start side.
        RelativeLayout.LayoutParams neutralButtonLayoutParams =
                (RelativeLayout.LayoutParams) mNeutralButton.getLayoutParams();
        neutralButtonLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
        neutralButtonLayoutParams.removeRule(RelativeLayout.START_OF);
        neutralButtonLayoutParams.setMarginStart((int) getResources().getDimension(R.dimen.commondialogs_margin_between_buttons));
        if (parameters.hasPositiveButton()) {
            neutralButtonLayoutParams.addRule(RelativeLayout.START_OF, R.id.commondialogs_positive_button);
        } else if (parameters.hasNegativeButton()) {
            neutralButtonLayoutParams.addRule(RelativeLayout.START_OF, R.id.commondialogs_negative_button);
        } else {
            neutralButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        }
        mNeutralButton.setLayoutParams(neutralButtonLayoutParams);
    }

    private void enableButtonWithShadowBorder(Button button, boolean enable) {
        button.setEnabled(enable);
    }

    /**
     * Example: positive disabled and enabled on input, negative not disabled;
     * setButtonsEnabled(false) then disables only the positive button and leaves the negative one
     * alone.
     */
    private void updateButtonsEnableState(boolean enable) {
        if (mPositiveButtonDisabled && mPositiveButtonEnabledOnInput) {
            enableButtonWithShadowBorder(mPositiveButton, enable);
        }
        if (mNegativeButtonDisabled && mNegativeButtonEnabledOnInput) {
            enableButtonWithShadowBorder(mNegativeButton, enable);
        }
        if (mNeutralButtonDisabled && mNeutralButtonEnabledOnInput) {
            enableButtonWithShadowBorder(mNeutralButton, enable);
        }
    }

    /**
     * Adds the strip width back to the start margin; like shiftViewToLeft it sets
     * mViewsShiftedLeft on its first call, so updateUi tests the flag once before shifting all
     * four views.
     */
    private void shiftViewToRight(View targetView) {
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) targetView.getLayoutParams();
        int newMarginStartValue = mlp.getMarginStart() + sWarningStripWidth;
        mlp.setMarginStart(newMarginStartValue);
        targetView.setLayoutParams(mlp);
        mViewsShiftedLeft = false;
    }

    private void shiftViewToLeft(View targetView) {
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) targetView.getLayoutParams();
        int newMarginStartValue = mlp.getMarginStart() - sWarningStripWidth;
        mlp.setMarginStart(newMarginStartValue);
        targetView.setLayoutParams(mlp);
        mViewsShiftedLeft = true;
    }

    /**
     * Alert dialogs get no child fragment; any other type must produce one, and a null type
     * throws.
     */
    private void addFragment(AlertDialogParameters parameters) {
        DialogType dialogType = parameters.getDialogType();
        if (dialogType != null) {
            if (parameters.getDialogType() != DialogType.ALERT_DIALOG) {
                // Look up dialog fragment class
                BaseDialogFragment fragment = DialogFragmentFactory.getDialogFragment(dialogType, parameters);
                if (fragment == null) {
                    throw new IllegalStateException(TAG + ": DialogFragmentFactory returned null");
                }

                // Text and QR code dialog: the negative button gets a predefined minimum width.
                if (fragment instanceof TextAndQRCodeDialogFragment && parameters.hasNegativeButton()) {
                    int btnMinWidth = getResources().getDimensionPixelSize(R.dimen.commondialogs_textqrcode_dialog_learnmore_button_minwidth);
                    mNegativeButton.setMinWidth(btnMinWidth);
                }

                FragmentManager fm = getChildFragmentManager();
                // The first child is added; later calls, such as updateDialog switching to another
                // type, replace whatever child holds the shared tag, so the container never holds
                // two.
                if (fm.findFragmentByTag(BaseDialogFragment.TAG) == null) {
                    // Committed synchronously, so the child is attached as soon as this returns,
                    // and state loss is allowed when the host state is already saved.
                    fm.beginTransaction()
                            .add(R.id.commondialogs_dialog_fragment_container, fragment, BaseDialogFragment.TAG)
                            .commitNowAllowingStateLoss();
                } else {
                    fm.beginTransaction()
                            .replace(R.id.commondialogs_dialog_fragment_container, fragment, BaseDialogFragment.TAG)
                            .commitNowAllowingStateLoss();
                }
            }
        } else {
            throw new IllegalStateException(TAG + ": dialog type cannot be null");
        }
    }

    public void showDialog(FragmentManager fm, DialogCallback callback) {
        // Stored before the commit so the callback is in place when updateUi attaches the button
        // listeners.
        mCallback = callback;
        fm.beginTransaction()
                .add(this, TAG)
                .commitNowAllowingStateLoss();
    }

    public void updateDialog(AlertDialogParameters parameters, DialogCallback callback) {
        // Only valid once onViewCreated has stored mParentView, since updateUi looks up every view
        // through it.
        mCallback = callback;
        updateUi(parameters, mParentView);
        addFragment(parameters);
    }

    public void dismissDialog() {
        // Dismissal goes through onDismiss, which reports it only when no button click has done
        // so.
        dismiss();
    }

    //region BaseDialogFragment.Callback implementation
    public void setSingleDialogResult(int key, String result) {
        // Single-value children replace the whole result set, so at most one entry remains.
        mResults.clear();
        mResults.append(key, result);
    }

    public void addMultiDialogResult(int key, String result) {
        // SparseArray.append replaces the value when the key already exists, so resending a key
        // overwrites rather than duplicates it.
        mResults.append(key, result);
    }

    public void setButtonsEnabled(boolean enabled) {
        // Affects only the buttons that are both disabled and marked enabled on input.
        updateButtonsEnableState(enabled);
    }

    public void setPositiveEnabled(boolean enable) {
        // Unlike setButtonsEnabled, this ignores the disabled and enabled-on-input flags.
        mPositiveButton.setEnabled(enable);
    }

    //endregion

    public void setCallback(DialogCallback callback) {
        // The click listeners read mCallback when clicked, so a callback set here is used on the
        // next click of any button that already has a listener.
        mCallback = callback;
    }
}
