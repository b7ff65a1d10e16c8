/*
 * Declares an empty public class with no fields, methods or behavior.
 */
package com.norletor.homescreen;

public class DataBindingInfo {
}
