/*
 * Shows a dialog body with an optional message beside a QR code image, both chosen from the
 * parcelled parameters. onViewCreated reads the parameters from the arguments, fills the message
 * only when it is non-empty, and picks the image drawable from the QR code type.
 */
package com.norletor.homescreen.ui.commondialogs.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.norletor.homescreen.ui.R;
import com.norletor.homescreen.ui.commondialogs.parameters.AlertDialogParameters;
import com.norletor.homescreen.ui.commondialogs.parameters.TextAndQRCodeDialogParameters;
import com.norletor.homescreen.ui.commondialogs.types.QRCodeType;

/**
 * Shows common dialog with text message and QR Code.
 */
public class TextAndQRCodeDialogFragment extends BaseDialogFragment {
    public static final String TAG = "TextAndQRCodeDialogFragment";

    /**
     * A public no-argument constructor that should not be removed.
     */
    public TextAndQRCodeDialogFragment() {
    }

    /**
     * Called to initialize a new instance of {@link TextAndQRCodeDialogFragment}.
     *
     * @param parameters
     *            Object that should extend a {@link AlertDialogParameters}, holds parameters.
     * @return New instance of {@link TextAndQRCodeDialogFragment}.
     */
    public static TextAndQRCodeDialogFragment newInstance(final AlertDialogParameters parameters) {
        final TextAndQRCodeDialogFragment fragment = new TextAndQRCodeDialogFragment();
        // onViewCreated expects these parameters in the arguments under the key "parameters".
        BaseDialogFragment.saveDialogParametersToArguments(parameters, fragment);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.text_and_qrcode_dialog_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Missing parameters stop the fragment with an exception, since neither the message nor
        // the image could be chosen.
        final TextAndQRCodeDialogParameters parameters = getArguments().getParcelable("parameters");
        if (parameters == null) {
            throw new IllegalArgumentException(TAG + ": Parameters are null");
        }

        final TextView registerMessage = view.findViewById(R.id.message_beside_qr_code);
        final ImageView qrCodeImage = view.findViewById(R.id.image_of_qr_code);
        final CharSequence messageBesideQRCode = parameters.getMessageBesideQRCode();
        // A null or empty message leaves whatever text the layout defines.
        if (!TextUtils.isEmpty(messageBesideQRCode)) {
            registerMessage.setText(messageBesideQRCode);
        }

        final QRCodeType qrCodeType = parameters.getQRCodeType();
        // Only QR_CODE_ENTITLEMENT sets an image; any other type leaves the ImageView as the
        // layout defines it.
        switch (qrCodeType) {
            case QR_CODE_ENTITLEMENT:
                qrCodeImage.setImageDrawable(ContextCompat.getDrawable(this.getContext(), R.drawable.ic_qr_code_entitlement));
                break;
            default:
                break;
        }
    }
}
