package com.norletor.boardtoolid;

/** Identifies an interactive board tool through a combination of Vendor ID and Tool Product ID. */
public class ToolSenseKey implements Comparable {

    public static final int INVALID_TOOL_VENDOR_ID = -1;
    public static final int INVALID_TOOL_PRODUCT_ID = -1;

    /**
     * equals, hashCode and compareTo all read these public fields. Change neither while the key
     * sits in a hash-based or sorted collection.
     */
    public int _vendorId;
    public int _toolProductId;

    public ToolSenseKey(int vendorId, int toolProductId) {
        this._vendorId = vendorId;
        this._toolProductId = toolProductId;
    }

    public int getVendorId() {
        return this._vendorId;
    }

    public int getToolProductId() {
        return this._toolProductId;
    }

    @Override
    public String toString() {
        return String.format("ToolSenseKey{vendorId=%d, toolProductId=%d}", this._vendorId, this._toolProductId);
    }

    /** Compares the value of another ToolSenseKey to this one. */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;

        ToolSenseKey toolSenseKey = (ToolSenseKey) obj;

        if (this._vendorId != toolSenseKey._vendorId)
            return false;

        return this._toolProductId == toolSenseKey._toolProductId;
    }

    /** Provides a hash code based on the values of this instance. */
    @Override
    public int hashCode() {
        int result = 7;
        result = 31 * result + this._vendorId;
        // Example: vendor 1 and product 2 give 31 * (31 * 7 + 1) + 2 = 6760.
        return 31 * result + this._toolProductId;
    }

    /** Compares this instance with another for order. */
    @Override
    public int compareTo(Object object) {

        if (this == object)
            return 0;

        // Only another ToolSenseKey can be compared. Null or any other class throws
        // ClassCastException.
        if (object == null || getClass() != object.getClass())
            throw new ClassCastException();

        ToolSenseKey o = (ToolSenseKey) object;

        // Orders by vendor ID, then by tool product ID. The result is zero exactly when both IDs
        // match, so compareTo agrees with equals.
        int firstDiff = (getVendorId() != o.getVendorId() ?
                             getVendorId() - o.getVendorId() :
                             getToolProductId() - o.getToolProductId());

        return firstDiff;
    }
}
