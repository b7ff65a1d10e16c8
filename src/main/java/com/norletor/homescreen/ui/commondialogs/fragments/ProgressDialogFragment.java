package com.norletor.homescreen.ui.commondialogs.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.norletor.homescreen.ui.R;
import com.norletor.homescreen.ui.commondialogs.parameters.AlertDialogParameters;

/**
 * Shows common progress dialog.
 */
public class ProgressDialogFragment extends BaseDialogFragment {
    /**
     * Identifies this fragment, for example when it is looked up or logged.
     */
    public static final String TAG = "ProgressDialogFragment";

    /**
     * A public no-argument constructor that should not be removed.
     */
    public ProgressDialogFragment() {
    }

    /**
     * Called to initialize a new instance of {@link ProgressDialogFragment}.
     *
     * @param parameters
     *            Object that should extend a {@link AlertDialogParameters}, holds parameters.
     * @return New instance of {@link ProgressDialogFragment}.
     */
    public static ProgressDialogFragment newInstance(final AlertDialogParameters parameters) {
        final ProgressDialogFragment fragment = new ProgressDialogFragment();
        BaseDialogFragment.saveDialogParametersToArguments(parameters, fragment);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.homescreen_dialogs_progress_dialog_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ProgressBar progressBarDrawable = view.findViewById(R.id.commonddialogs_progress_bar);
        // mutate() confines the color filter to this bar's drawable instead of every user of the
        // shared drawable state. SRC_IN paints the color only where the drawable is opaque, so the
        // spinner keeps its shape.
        progressBarDrawable.getIndeterminateDrawable().mutate()
                .setColorFilter(getResources().getColor(R.color.commondialogs_water_blue_color), PorterDuff.Mode.SRC_IN);
    }
}
