/*
 * Builds an error popup fragment from one message string kept in its arguments, and shows that
 * message in an ErrorMessageView created in code rather than inflated from a layout.
 */
package com.norletor.homescreen.files;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norletor.homescreen.ui.commonviews.ErrorMessageView;

/**
 * The error popup shown beside a tile whose new name is already taken.
 */
public class NameConflictFragment extends Fragment {
    private static final String ARG_MESSAGE = "message";

    /**
     * The message goes into the arguments Bundle, which the framework keeps when it recreates the
     * fragment, so no field is needed to hold it.
     */
    public static NameConflictFragment newInstance(String message) {
        NameConflictFragment fragment = new NameConflictFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ErrorMessageView view = new ErrorMessageView(inflater.getContext());
        view.setErrorText(getArguments().getString(ARG_MESSAGE), "");
        return view;
    }
}
