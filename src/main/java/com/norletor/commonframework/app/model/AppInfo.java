/*
 * Pairs an App with its State. The App is written inline with no null flag, so both fields must be
 * non-null when parcelled.
 */
package com.norletor.commonframework.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norletor.commonframework.app.State;

/**
 * An app and its state, as IAppCallback delivers them. Parcelled as the app, the state's name and
 * the state's error code, which is set again on the state when read.
 */
public class AppInfo implements Parcelable {
    public final App app;
    public final State state;

    public AppInfo(App app, State state) {
        this.app = app;
        this.state = state;
    }

    protected AppInfo(Parcel in) {
        app = App.CREATOR.createFromParcel(in);
        // valueOf throws IllegalArgumentException for a name the enum lacks. Example: "ERROR"
        // followed by 42 yields State.ERROR with errorCode 42.
        state = State.valueOf(in.readString());
        // The code is written onto the shared enum constant, so reading one AppInfo changes
        // errorCode for every reference to that State.
        state.errorCode = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        app.writeToParcel(dest, flags);
        dest.writeString(state.name());
        dest.writeInt(state.errorCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "AppInfo{" + app + ", " + state + "}";
    }

    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };
}
