/*
 * Pairs a SourceCategory with the list of SourceTypes added to it.
 */
package com.norletor.homescreen.files.sources;

import java.util.ArrayList;
import java.util.List;

public final class Category {
    private final SourceCategory category;
    private final List<SourceType> sources;

    public Category(SourceCategory category) {
        this.sources = new ArrayList<>();
        this.category = category;
    }

    public SourceCategory getCategory() {
        return category;
    }

    public void addSource(SourceType source) {
        sources.add(source);
    }

    /**
     * Returns the live list, so changes made by the caller alter this category.
     */
    public List<SourceType> getSources() {
        return sources;
    }
}
