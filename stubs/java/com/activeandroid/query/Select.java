/*
 * Replacement for ActiveAndroid's Select (no registry serves ActiveAndroid): starts a query on a
 * model's table.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {

    /**
     * Chosen columns and distinct are not offered here; ActiveAndroid's Select can take them.
     */
    public From from(Class<? extends Model> type) {
        return new From(type);
    }
}
