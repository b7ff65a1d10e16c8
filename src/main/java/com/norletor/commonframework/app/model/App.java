/*
 * An immutable value for one board app that crosses processes as three strings and is compared by
 * package name alone.
 */
package com.norletor.commonframework.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * A board app as the apps manager knows it: its title, package and, for a store app, the APK to
 * install. Two Apps are the same app when their packages are equal.
 */
public class App implements Parcelable {
    public final String title;
    public final String packageName;
    public final String apkUrl;

    public App(String title, String packageName, String apkUrl) {
        this.title = title;
        this.packageName = packageName;
        this.apkUrl = apkUrl;
    }

    /**
     * Java evaluates these arguments left to right, so title, package and URL are read in
     * writeToParcel's order. Changing either order alone shifts every field.
     */
    protected App(Parcel in) {
        this(in.readString(), in.readString(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(packageName);
        dest.writeString(apkUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        // Title and apkUrl are ignored, so Apps with the same package but different titles are
        // equal. Two null packages are also equal.
        return o instanceof App && Objects.equals(packageName, ((App) o).packageName);
    }

    @Override
    public int hashCode() {
        // Hashes only the field that equals compares, so equal Apps always share a hash.
        return Objects.hashCode(packageName);
    }

    @Override
    public String toString() {
        return "App{" + packageName + "}";
    }

    public static final Creator<App> CREATOR = new Creator<App>() {
        @Override
        public App createFromParcel(Parcel in) {
            return new App(in);
        }

        @Override
        public App[] newArray(int size) {
            return new App[size];
        }
    };
}
