/*
 * Holds one feature switch entry, filled by Gson from the JSON feature list.
 */
package com.norletor.smartid.features;

public class IdFeature {
    String id;
    String name;
    boolean enabled;
}
