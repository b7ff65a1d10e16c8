/*
 * Describes a Miracast display device, holding its IP, RTSP port, MAC, name, availability flag,
 * preferred connectivity, access-point address and a capabilities Bundle, and carries it across
 * Binder as a Parcelable. CREATOR rebuilds an instance through the Parcel constructor, which reads
 * the fields in exactly the order writeToParcel writes them.
 */
package android.os;

public class MiracastDeviceInfo implements Parcelable {
    /**
     * Parcel uses this to recreate instances; createFromParcel delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<MiracastDeviceInfo> CREATOR = new Parcelable.Creator<MiracastDeviceInfo>() {
        public MiracastDeviceInfo createFromParcel(Parcel in) {
            return new MiracastDeviceInfo(in);
        }

        public MiracastDeviceInfo[] newArray(int size) {
            return new MiracastDeviceInfo[size];
        }
    };

    private String ip;
    private int rtspPort;
    private boolean isAvailable;
    private int preferredConnectivity;
    private int type;
    private String mac;
    private String name;
    private String addressOfAP;
    private Bundle capabilities;

    public int getType() {
        return this.type;
    }

    public void setType(int value) {
        this.type = value;
    }

    public String getMac() {
        return this.mac;
    }

    public void setMac(String value) {
        this.mac = value;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getIp() {
        return this.ip;
    }

    public void setIp(String value) {
        this.ip = value;
    }

    public int getRtspPort() {
        return this.rtspPort;
    }

    public void setRtspPort(int value) {
        this.rtspPort = value;
    }

    public boolean isAvailable() {
        return this.isAvailable;
    }

    public void setAvailable(boolean value) {
        this.isAvailable = value;
    }

    public int getPreferredConnectivity() {
        return this.preferredConnectivity;
    }

    public void setPreferredConnectivity(int value) {
        this.preferredConnectivity = value;
    }

    public String getAddressOfAP() {
        return this.addressOfAP;
    }

    public void setAddressOfAP(String value) {
        this.addressOfAP = value;
    }

    public Bundle getCapabilities() {
        return this.capabilities;
    }

    public void setCapabilities(Bundle value) {
        this.capabilities = value;
    }

    /**
     * Type and RTSP port start at -1 as unset values, and capabilities starts as an empty Bundle
     * so callers can add entries without a null check; the strings stay null,
     * preferredConnectivity 0 and availability false.
     */
    public MiracastDeviceInfo() {
        this.type = -1;
        this.rtspPort = -1;
        this.capabilities = new Bundle();
    }

    public MiracastDeviceInfo(Parcel p) {
        // Every field is overwritten from the parcel, so the -1 defaults of the no-arg constructor
        // never apply here.
        this.readFromParcel(p);
    }

    private void readFromParcel(Parcel in) {
        this.type = in.readInt();
        this.mac = in.readString();
        this.name = in.readString();
        this.ip = in.readString();
        this.rtspPort = in.readInt();
        // The boolean travels as one byte, and any nonzero byte reads as true.
        this.isAvailable = in.readByte() != 0;
        this.preferredConnectivity = in.readInt();
        this.addressOfAP = in.readString();
        this.capabilities = in.readBundle();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Field order must stay identical to readFromParcel: type, mac, name, ip, rtspPort,
     * availability byte, preferredConnectivity, addressOfAP, capabilities. A new field has to be
     * inserted at the same position in both methods.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.mac);
        dest.writeString(this.name);
        dest.writeString(this.ip);
        dest.writeInt(this.rtspPort);
        dest.writeByte(this.isAvailable ? (byte) 1 : (byte) 0);
        dest.writeInt(this.preferredConnectivity);
        dest.writeString(this.addressOfAP);
        dest.writeBundle(this.capabilities);
    }
}
