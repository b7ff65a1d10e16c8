/*
 * Pairs a non-empty string key with an arbitrary value and sends both through a Parcel. The value
 * travels through Parcel.writeValue and readValue behind an int presence flag.
 */
package android.os;

public final class SettingsMessage implements Parcelable {

    private String key;
    private Object object;

    public SettingsMessage(String key, Object object) {
        // A null or empty key is refused here, and writeToParcel checks again because instances
        // built from a parcel bypass this constructor.
        if (key == null || key.isEmpty()) {
            throw new IllegalArgumentException("Key could not be null or empty");
        }

        this.key = key;
        this.object = object;
    }

    /**
     * Used only by CREATOR, which then fills the fields through readFromParcel.
     */
    private SettingsMessage() {
    }

    public String getKey() {
        return key;
    }

    public Object getObject() {
        return object;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        if (this.key == null || this.key.isEmpty()) {
            throw new RuntimeException("Key could not be null or empty");
        }

        out.writeString(this.key);

        // Presence flag: 1 followed by the value, or 0 for a null object, which readFromParcel
        // then leaves as null.
        if (object != null) {
            try {
                out.writeInt(1);
                out.writeValue(this.object);
            } catch (ClassCastException e) {
                throw new RuntimeException("Can't marshal non-Parcelable objects across processes.");
            }
        } else {
            out.writeInt(0);
        }
    }

    private void readFromParcel(Parcel in) {
        this.key = in.readString();
        if (in.readInt() != 0) {
            // The value is resolved with this class's class loader.
            this.object = in.readValue(getClass().getClassLoader());
        }
    }

    public static final Parcelable.Creator<SettingsMessage> CREATOR = new Parcelable.Creator<SettingsMessage>() {
        @Override
        public SettingsMessage createFromParcel(Parcel in) {
            SettingsMessage msg = new SettingsMessage();
            msg.readFromParcel(in);
            return msg;
        }

        @Override
        public SettingsMessage[] newArray(int size) {
            return new SettingsMessage[size];
        }
    };
}
