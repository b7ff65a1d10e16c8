package com.norletor.homescreen.ui.commondialogs;

import android.app.Fragment;
import android.app.FragmentManager;

import com.norletor.homescreen.ui.commondialogs.callbacks.DialogCallback;
import com.norletor.homescreen.ui.commondialogs.fragments.DialogContainerFragment;
import com.norletor.homescreen.ui.commondialogs.parameters.AlertDialogParameters;

/**
 * DialogManager class handles {@link DialogContainerFragment} dialogs
 */
public class DialogManager {

    public static final String TAG = "DialogManager";
    private FragmentManager mFragmentManager;

    private DialogContainerFragment mDialogContainerFragment;

    /**
     * Constructor gets fragment manager to which DialogContainerFragment is attached.<br/>
     * In case if DialogContainerFragment with the same tag is already attached it is removed.
     *
     * @param fragmentManager - fragment manager to attach fragment with Dialog to.
     */
    public DialogManager(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;

        //In case DialogContainerFragment was left, remove it to not to break list of attached fragments
        DialogContainerFragment dialogContainerFragment = (DialogContainerFragment) mFragmentManager.findFragmentByTag(DialogContainerFragment.TAG);
        if (dialogContainerFragment != null) {
            // commit() runs asynchronously, so pending transactions are executed right away to keep
            // a lookup by tag from finding the old fragment.
            mFragmentManager.beginTransaction().remove(dialogContainerFragment).commit();
            mFragmentManager.executePendingTransactions();
        }
    }

    /**
     * Shows dialog by {@link DialogContainerFragment} with parameters and callback.
     * If DialogContainerFragment is already attached it will be only updated.
     *
     * @param parameters for the AlertDialogFragment
     * @param callback   which will be notified on dialog action
     */
    public void showDialog(AlertDialogParameters parameters, DialogCallback callback) {
        // Looked up by tag on every call, so a container already added under that tag is reused
        // instead of duplicated.
        mDialogContainerFragment = (DialogContainerFragment) mFragmentManager.findFragmentByTag(DialogContainerFragment.TAG);
        if (mDialogContainerFragment == null) {
            mDialogContainerFragment = DialogContainerFragment.newInstance(parameters);
            mDialogContainerFragment.showDialog(mFragmentManager, callback);
        } else {
            // The attached container stays in place; only its parameters and callback change.
            mDialogContainerFragment.updateDialog(parameters, callback);
        }
    }

    /**
     * Dismisses dialog by DialogContainerFragment
     */
    public void dismissDialog() {
        if (mDialogContainerFragment != null) {
            if (mDialogContainerFragment.isAdded()) {
                // The state-loss variant lets dismissal run after state is saved; a fragment that
                // was never added just has its reference dropped.
                mDialogContainerFragment.dismissAllowingStateLoss();
            }
            mDialogContainerFragment = null;
        }
    }

    /**
     * Checks whether dialog is to be shown or not
     *
     * @return True if dialog is to be shown otherwise, false
     */
    public boolean isDialogShowing() {
        // Reflects only this manager's reference: showDialog sets it, and dismissDialog is the
        // only method here that clears it.
        return mDialogContainerFragment != null;
    }

    /**
     * @return true if attached dialog is cancelable, or false if not
     */
    public boolean isDialogCancelable() {
        // Needs a dialog tracked by showDialog; with none, this throws NullPointerException.
        return mDialogContainerFragment.isCancelable();
    }

    /**
     * Creates Dialog fragment to be attached to Fragment<br/>
     * Example of use
     * <pre class="prettyprint">
     * {@code
     * getChildFragmentManger().beginTransaction()
     *      .add(DialogManager.getDialogFragment(parameters, callback),DialogContainerFragment.TAG)
     *      .commit();
     * }
     * </pre>
     *
     * @param parameters to customise AlertDialogFragment
     * @param callback   to notify about Dialog actions
     * @return fragment to add to parent fragment
     */
    public static Fragment getDialogFragment(AlertDialogParameters parameters, DialogCallback callback) {
        // The caller adds this fragment itself, and this manager does not track it.
        DialogContainerFragment fragment = DialogContainerFragment.newInstance(parameters);
        fragment.setCallback(callback);
        return fragment;
    }

}
