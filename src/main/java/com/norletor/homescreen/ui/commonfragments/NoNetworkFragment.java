/*
 * Shows a no-network screen whose label and message use a typeface and text handed in before the
 * view is built. The Wi-Fi and ignore buttons report presses to a host callback. The Ethernet
 * button instead swaps the configure panel for an Ethernet panel inside the fragment. When a
 * context is attached, it also adds a board-specific Ethernet graphic to that panel. The host must
 * call configureFragment before the view is created, and routes back presses to handleBackpress,
 * which undoes the swap.
 */
package com.norletor.homescreen.ui.commonfragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.norletor.commonframework.PanelDetector;
import com.norletor.homescreen.ui.R;
import com.norletor.homescreen.ui.RippleEffectButton;
import com.norletor.lib.PanelGraphic.BoardModel;
import com.norletor.lib.PanelGraphic.PanelGraphic;

public class NoNetworkFragment extends Fragment {
    private View ethernetView;
    private Typeface typeFace;
    private NoNetworkCallback callback;
    private String message;
    private View configureNetwork;

    public interface NoNetworkCallback {
        void onWifiClicked();
        void onIgnoreClicked();
    }

    /**
     * Must run before onViewCreated, since that method reads all three values; a null callback
     * makes the Wi-Fi and ignore buttons throw when pressed.
     */
    public void configureFragment(Typeface typeface, NoNetworkCallback callback, String message) {
        this.typeFace = typeface;
        this.callback = callback;
        this.message = message;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_network_problem, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ethernetView = view.findViewById(R.id.ethernetView);
        configureNetwork = view.findViewById(R.id.configureNetwork);

        TextView labelView = view.findViewById(R.id.labelTextView);
        labelView.setTypeface(typeFace);

        TextView description = view.findViewById(R.id.no_connection_message);
        description.setTypeface(typeFace);
        description.setText(message);

        RippleEffectButton wifiButton = view.findViewById(R.id.wifiButton);
        wifiButton.setOnClickListener(v -> callback.onWifiClicked());

        RippleEffectButton ethernetButton = view.findViewById(R.id.ethernetButton);
        ethernetButton.setOnClickListener(v -> {
            configureNetwork.setVisibility(View.GONE);
            ethernetView.setVisibility(View.VISIBLE);
            Context context = getContext();
            if (context != null){
                PanelGraphic panelGraphic = new PanelGraphic(context);
                String panelType = PanelDetector.getPanelType(context);
                BoardModel boardModel = BoardModel.fromInteger(
                        PanelDetector.getCurrentBoardModel(context)
                );
                // A zero id means no Ethernet layout matches this panel type and board model, so
                // nothing is inflated and the container is left as it was.
                int ethernetViewId = panelGraphic.getEthernetLayoutId(panelType, boardModel);

                View panelView = null;

                if (ethernetViewId != 0) {
                    panelView = panelGraphic.inflateEthernetGraphic(
                            ethernetViewId, null, getResources().getString(R.string.ethernet)
                    );
                }

                if(panelView != null) {
                    FrameLayout panelContainer = view.findViewById(R.id.panelContainer);
                    panelContainer.addView(panelView);
                }
            }
        });

        RippleEffectButton ignoreButton = view.findViewById(R.id.ignoreButton);
        ignoreButton.setOnClickListener(v -> callback.onIgnoreClicked());
    }

    /**
     * Returns true when it consumed the back press by leaving the Ethernet panel and showing the
     * configure panel again, and false otherwise so the host handles it; calling it before
     * onViewCreated throws because ethernetView is still null.
     */
    public boolean handleBackpress() {
        if(ethernetView.getVisibility() == View.VISIBLE) {
            ethernetView.setVisibility(View.GONE);
            configureNetwork.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }
}
