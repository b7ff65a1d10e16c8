/*
 * Identifies a tool by vendor id, product id and serial number. equals, hashCode and compareTo all
 * use these three fields, so equal stamps hash alike and compare as 0. Ordering is by vendor, then
 * product, then serial.
 */
package com.norletor.boardtoolid;

public class DarwinStamp implements Comparable {

	protected int tool_vendor_id;
	protected int tool_product_id;
	protected long tool_serial_number;

	public DarwinStamp(int toolVendorId, int toolProductId, long serialNo) {
		tool_vendor_id = toolVendorId;
		tool_product_id = toolProductId;
		tool_serial_number = serialNo;
	}

	/**
	 * A vendor or product id of -1 marks the stamp invalid; the serial is not checked. That -1 is
	 * what DarwinStampPointerProperties returns when it cannot read a field.
	 */
	public boolean isValid() {
		if ( tool_vendor_id == -1 || tool_product_id == -1)
			return false;
		else
			return true;
	}

	public int getToolVendorId() {
		return tool_vendor_id;
	}

	public int getToolProductId() {
		return tool_product_id;
	}

	public long getToolSerialNumber() {
		return tool_serial_number;
	}

	@Override
	public String toString() {
		return String.format("DarwinToolSense{vendorId=%d, toolProductId=%d, serial=%d}",
				tool_vendor_id, tool_product_id, tool_serial_number);
	}

	@Override
	public boolean equals(Object object2) {
		if ( this == object2 )
			return true;
		if ( object2 == null || (getClass() != object2.getClass()))
			return false;
		
		DarwinStamp that = (DarwinStamp)object2;

                if ( this.tool_vendor_id != that.tool_vendor_id )
                      return false;
                if ( this.tool_product_id != that.tool_product_id )
                      return false;
                if ( this.tool_serial_number != that.tool_serial_number )
                      return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = 7 * 31 + tool_vendor_id;
		result = 31 * result + tool_product_id;
                // The sum is narrowed to int, so only the low 32 bits of the serial affect the
                // hash. Stamps that differ only above those bits share a hash, and equals still
                // tells them apart.
                result = (int)(31L * result + tool_serial_number);
		return result;
	}
	
        @Override
        public int compareTo(Object obj2) {
              
          if ( this == obj2) return 0;
          // Null or an object of another class throws ClassCastException instead of ordering.
          if ( obj2 == null || (this.getClass() != obj2.getClass()) )
            throw new ClassCastException();

          DarwinStamp other = (DarwinStamp) obj2;
          if (this.tool_vendor_id != other.tool_vendor_id)
            return this.tool_vendor_id - other.tool_vendor_id;
          if (this.tool_product_id != other.tool_product_id)
            return this.tool_product_id - other.tool_product_id;
          // Serials are ordered by their long difference narrowed to int; for example, 10 against
          // 3 gives 7.
          return (int) (this.tool_serial_number - other.tool_serial_number);
        }
}
