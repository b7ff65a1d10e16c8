/*
 * Pairs a category id with its display name, as built by ContentService.parseCategoryData.
 */
package com.norletor.homescreen.addingapps;

public class CategoryInfo {

    public String id;
    public String name;

    public CategoryInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
