/*
 * Builds a JSON description of a component: Gson serializes the three private fields by name, with
 * product fixed to "board" and version taken from Build.DISPLAY.
 */
package com.norletor.userserviceclient;

import android.os.Build;

import com.google.gson.Gson;

public class Product {
    private String product = "board";
    private String version = Build.DISPLAY;
    private String component;

    private Product(String component) {
        this.component = component;
    }

    public static Product create(String component) {
        return new Product(component);
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
