/*
 * Sorts category names first by a fixed rank and then by name, ignoring case.
 */
package com.weltarix.android.models.com.weltarix.android.models.comparators;

import java.util.Comparator;

/**
 * Orders categories as the menu shows them: "recommended", then "tickets", then the rest
 * alphabetically.
 */
public class CategoryComparator implements Comparator<String> {

    /**
     * The match is exact and case-sensitive, so "Recommended" gets rank 2.
     */
    private static int rank(String category) {
        if (category.equals("recommended")) {
            return 0;
        }
        return category.equals("tickets") ? 1 : 2;
    }

    @Override
    public int compare(String lhs, String rhs) {
        // Example: "tickets" against "art" gives 1 - 2 = -1, so tickets comes first. Two rank-2
        // names fall back to case-insensitive order, so "art" precedes "Bar".
        int result = rank(lhs) - rank(rhs);
        return result != 0 ? result : lhs.compareToIgnoreCase(rhs);
    }
}
