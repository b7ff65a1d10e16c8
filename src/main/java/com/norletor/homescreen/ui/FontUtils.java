/*
 * Declares an empty public class with no fields or methods.
 */
package com.norletor.homescreen.ui;

public class FontUtils {
}
