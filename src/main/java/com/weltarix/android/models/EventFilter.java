/*
 * Holds the selected category names in a set that callers change directly; adding a name twice
 * keeps one entry.
 */
package com.weltarix.android.models;

import java.util.HashSet;
import java.util.Set;

/**
 * The active category filters, by category name.
 */
public class EventFilter {

    private final Set<String> categories = new HashSet<String>();

    public Set<String> getCategories() {
        return categories;
    }
}
