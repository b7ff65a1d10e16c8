package com.norletor.homescreen.apps;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * This class is needed to convert json file to java
 */
public class HiddenApp {

    /**
     * The field is named _package because package is a Java keyword; the JSON key stays "package".
     */
    public String getPackage() {
        return _package;
    }

    public void setPackage(String _package) {
        this._package = _package;
    }
    /**
     *  Android package
     */
    @SerializedName("package")
    @Expose
    private String _package;

}
