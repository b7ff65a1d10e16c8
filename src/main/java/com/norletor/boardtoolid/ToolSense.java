/*
 * Holds a vendor ID, a product ID and a byte array, all set together by init. isValid accepts them
 * only when neither ID is -1 and the array exists with at least one byte.
 */
package com.norletor.boardtoolid;

public class ToolSense  {

	protected int tool_vendor_id;

	protected int tool_product_id;

	protected byte[] tool_blob;

	public void init( int vendorId, int productId, byte[] blob ){

		tool_vendor_id  = vendorId;
		tool_product_id = productId;
		tool_blob       = blob;
	}

	public boolean isValid() {

		return (tool_vendor_id != -1) && (tool_product_id != -1) && (tool_blob != null) && (tool_blob.length >= 1);
	}

	public int getToolVendorId(){

		return tool_vendor_id;
	}

	public int getToolProductId(){

		return tool_product_id;
	}

	public byte[] getToolBlob(){

		return tool_blob;
	}
}
