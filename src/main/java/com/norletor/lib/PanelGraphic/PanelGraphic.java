/*
 * Loads panel illustration layouts from a separately installed PanelGraphic package and inflates
 * them with that package's resources. The constructor builds a context for the package.
 * getEthernetLayoutId and getUsbPortLayoutId choose a layout name from the device model (on AM40
 * and AM50 also from panel type and board model) and turn it into a resource id, where 0 means
 * none. The caller passes that id to the matching inflate method, which fills the TextView found
 * by tag with the given text.
 */
package com.norletor.lib.PanelGraphic;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.SMARTBuild;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norletor.commonframework.FontUtils;

/**
 * PanelGraphic util class that should be used to get
 * PanelGraphic views from PanelGraphic package apk.
 */

public class PanelGraphic {
    private static final String TAG = "PanelGraphic";

    public static final String TAG_ETHERNET_ARROW_IMAGE = "ethernet_arrow_image";
    public static final String TAG_ETHERNET_TEXT = "ethernet_text";
    public static final String TAG_USB_PORT_TEXT = "usb_port_text";
    public static final String TAG_ETHERNET_PANEL_IMAGE = "ethernet_panel_image";
    private static final String PANEL_TYPE_BSQ = "BSq";
    private static final String PANEL_TYPE_GEN5 = "Gen5";
    private static final String PANEL_TYPE_MX = "MX";
    private static final String PANEL_TYPE_R6 = "R6";

    private static final String LAYOUT_ETHERNET_BSQ = "layout_ethernet_bsq";
    private static final String LAYOUT_ETHERNET_SILK_ROAD = "layout_ethernet_silk_road";
    private static final String LAYOUT_ETHERNET_PHANTOM_TRAIN = "layout_ethernet_mx2";
    private static final String LAYOUT_ETHERNET_CASPER = "layout_ethernet_iqh811";
    private static final String LAYOUT_ETHERNET_DRAGON = "layout_ethernet_iqv811";
    private static final String LAYOUT_ETHERNET_GEN5_55IN = "layout_ethernet_gen5_55in";
    private static final String LAYOUT_ETHERNET_MX_65IN = "layout_ethernet_mx_65in";
    private static final String LAYOUT_ETHERNET_MX_75_86IN = "layout_ethernet_mx_75_86in";
    private static final String LAYOUT_ETHERNET_R6_65IN = "layout_ethernet_r6_65in";
    private static final String LAYOUT_ETHERNET_GEN5_65_75IN = "layout_ethernet_gen5_65_75in";
    private static final String LAYOUT_USB_PORT_CASPER = "layout_usb_port_iqh811";
    private static final String LAYOUT_USB_PORT_DRAGON = "layout_usb_port_iqv811";
    private static final String LAYOUT_USB_PORT_SILK_ROAD = "layout_usb_port_silk_road";


    private static final String PANEL_GRAPHIC_PACKAGE_NAME = "com.norletor.app.PanelGraphic";
    private static final String LAYOUT_RESOURCES_TYPE = "layout";
    /**
     * Wrapped context of the PanelGraphic package, or null when that package is missing; every
     * resource lookup and inflation goes through it, so layout ids match that package's resources.
     */
    private final Context mContext;

    /**
     * Default constructor
     */
    public PanelGraphic(Context context) {
        // We need to use context created from PanelGraphic package context in order to get
        // access to this package resources
        mContext = getPackageContext(context, PANEL_GRAPHIC_PACKAGE_NAME);
    }

    /**
     * Get LayoutInflater for panelGraphic package based context
     */
    public LayoutInflater getLayoutInflater() {
        // Inflaters from this context resolve layout ids against the PanelGraphic package rather
        // than the calling app.
        return LayoutInflater.from(mContext);
    }

    /**
     * Inflate panelGraphic ethernet view from panelgraphic package.
     *
     * @param ethernetIp - ip address that must be displayed on the view
     * @return view
     */
    public View inflateEthernetGraphic(int layout, ViewGroup viewGroup, String ethernetIp) {

        // layout must be an id from getEthernetLayoutId. With a non-null viewGroup the layout is
        // attached and the returned view is viewGroup itself, so the tag search covers the whole
        // group.
        View view = LayoutInflater.from(mContext).inflate(layout, viewGroup);

        // A layout without the ethernet text tag comes back unchanged.
        TextView textView = view.findViewWithTag(TAG_ETHERNET_TEXT);
        if (textView != null) {
            populateTextView(textView, ethernetIp);
        }

        return view;
    }

    /**
     * Inflate panelGraphic usb port view from panelgraphic package.
     *
     * @param usbPort must be displayed on the view
     * @return view
     */
    public View inflateUsbPortGraphic(int layout, ViewGroup viewGroup, String usbPort) {
        // Inflation works as in the ethernet view; the text goes to the view tagged usb_port_text.
        View view = LayoutInflater.from(mContext).inflate(layout, viewGroup);

        TextView textView = view.findViewWithTag(TAG_USB_PORT_TEXT);
        if (textView != null) {
            populateTextView(textView, usbPort);
        }

        return view;
    }

    public int getEthernetLayoutId(String panelType, BoardModel modelNumber) {
        String ethernetLayoutName = getEthernetLayoutName(panelType, modelNumber);
        // A null name, from an unsupported model or panel type, yields 0 with no lookup; a name
        // the package lacks also yields 0, from getResourceLayoutId.
        if (ethernetLayoutName != null) {
            Log.i(TAG, "Use ethernet layout with name: " + ethernetLayoutName);
            return getResourceLayoutId(ethernetLayoutName);
        }
        return 0;
    }

    public int getUsbPortLayoutId() {
        String usbPortLayoutName = getUsbPortLayoutName();
        if (usbPortLayoutName != null) {
            Log.i(TAG, "Use usb port layout with name: " + usbPortLayoutName);
            return getResourceLayoutId(usbPortLayoutName);
        }
        return 0;
    }

    private String getEthernetLayoutName(String panelType, BoardModel modelNumber) {
        // The device model decides first; only AM40 and AM50 look at panelType and modelNumber,
        // the other listed models have fixed layouts, and any other model gets null.
        switch (SMARTBuild.MODEL) {
            case AM40:
            case AM50:
                return getAMx0EthernetLayoutName(panelType, modelNumber);

            case iQV811:
                return LAYOUT_ETHERNET_DRAGON;

            case iQM995:
                return LAYOUT_ETHERNET_SILK_ROAD;

            case iQH811:
                return getIQH811LayoutName();
            default:
                Log.w(TAG, "Unknown board model: " + SMARTBuild.MODEL);
                return null;
        }
    }

    private String getUsbPortLayoutName() {
        // Only three models have a USB port layout; AM40, AM50 and any other model get null, so
        // getUsbPortLayoutId returns 0.
        switch (SMARTBuild.MODEL) {

            case iQV811:
                return LAYOUT_USB_PORT_DRAGON;

            case iQM995:
                return LAYOUT_USB_PORT_SILK_ROAD;

            case iQH811:
                return LAYOUT_USB_PORT_CASPER;

            default:
                Log.w(TAG, "Unsupported model type: " + SMARTBuild.MODEL);
                return null;
        }
    }

    private String getIQH811LayoutName() {
        /* Phantom Train is based on the IQH811 board. For Phantom Train, we use the same
         * layout as the MX series
         */
        if (SMARTBuild.isPhantomTrain()) {
            return LAYOUT_ETHERNET_PHANTOM_TRAIN;
        } else {
            return LAYOUT_ETHERNET_CASPER;
        }
    }

    private String getAMx0EthernetLayoutName(String panelType, BoardModel modelId) {
        // Panel types are compared case-sensitively with equals, so gen5 or a null panelType
        // counts as unknown and yields null. Example: Gen5 with B6075 gives
        // layout_ethernet_gen5_65_75in.
        if (PANEL_TYPE_GEN5.equals(panelType)) {
            return getGen5EthernetLayoutName(modelId);
        } else if (PANEL_TYPE_BSQ.equals(panelType)) {
            return getBSqEthernetLayoutName(modelId);
        } else if (PANEL_TYPE_MX.equals(panelType)) {
            return getMXEthernetLayoutName(modelId);
        } else if (PANEL_TYPE_R6.equals(panelType)) {
            return getR6EthernetLayoutName(modelId);
        } else {
            Log.w(TAG, "Unknown panel type: " + panelType);
            return null;
        }
    }

    private String getGen5EthernetLayoutName(BoardModel modelId) {
        String layoutName;
        switch (modelId) {
            case B6055:
            case B6055_V2:
                layoutName = LAYOUT_ETHERNET_GEN5_55IN;
                break;
            case B6065:
            case B6065_V2:
            case B6075:
                layoutName = LAYOUT_ETHERNET_GEN5_65_75IN;
                break;
            // UNKNOWN and boards of other families fall back to the 55-inch layout after a
            // warning, so a Gen5 panel always gets a name.
            default:
                Log.w(TAG, "Unknown gen5 board model id: " + modelId.toInteger());
                layoutName = LAYOUT_ETHERNET_GEN5_55IN;
                break;
        }
        return layoutName;
    }

    private String getBSqEthernetLayoutName(BoardModel modelId) {
        String layoutName;
        switch (modelId) {
            case BSQ7075:
            case BSQ7086:
                layoutName = LAYOUT_ETHERNET_BSQ;
                break;
            // Every board gets the BSq layout; unlisted boards only add a warning.
            default:
                Log.w(TAG, "Unknown bsq board model id: " + modelId.toInteger());
                layoutName = LAYOUT_ETHERNET_BSQ;
                break;
        }
        return layoutName;
    }

    private String getMXEthernetLayoutName(BoardModel modelId) {
        String layoutName;
        switch (modelId) {
            // Every board model maps to the 65-inch MX layout.
            default:
                layoutName = LAYOUT_ETHERNET_MX_65IN;
                break;
        }
        return layoutName;
    }

    private String getR6EthernetLayoutName(BoardModel modelId) {
        String layoutName;
        switch (modelId) {
            // Every board model maps to the 65-inch R6 layout.
            default:
                layoutName = LAYOUT_ETHERNET_R6_65IN;
                break;
        }
        return layoutName;
    }

    private int getResourceLayoutId(String resourceName) {
        // We use PanelGraphic package context to load resources
        Resources resources = mContext.getResources();
        // getIdentifier returns 0 when the package has no layout of that name, and that 0 is
        // passed back to the caller unchanged.
        int layoutId = resources.getIdentifier(resourceName, LAYOUT_RESOURCES_TYPE, PANEL_GRAPHIC_PACKAGE_NAME);
        if (layoutId == 0) {
            Log.w(TAG, "Can't find layout with name: " + resourceName);
        }
        return layoutId;
    }

    private void populateTextView(TextView textView, String string) {
        // A null string leaves the text and typeface defined in the layout; the typeface from
        // FontUtils.getHandwritingTypeface is applied only when it is not null.
        if (string != null) {
            textView.setText(string);
            final Typeface typeface = FontUtils.getHandwritingTypeface();
            if (typeface != null) {
                textView.setTypeface(typeface);
            }
        }
    }

    private static Context getPackageContext(Context context, String packageName) {
        try {
            // Flags 0 load only the package's resources, not its code; a missing package is logged
            // and gives null instead of an exception.
            final Context packageContext = context.createPackageContext(packageName, 0);
            return new PackageContextWrapper(packageContext);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Can't find resources apk package: " + packageName);
            return null;
        }
    }

    /**
     * Wraps the package context so that getApplicationContext returns the wrapper, which keeps
     * code that asks for the application context on the PanelGraphic package's resources instead
     * of another context.
     */
    private static class PackageContextWrapper extends ContextWrapper {
        PackageContextWrapper(Context base) {
            super(base);
        }

        @Override
        public Context getApplicationContext() {
            // The wrapper serves as its own application context
            return this;
        }

    }
}
