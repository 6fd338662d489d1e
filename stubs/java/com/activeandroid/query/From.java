/*
 * Replacement for ActiveAndroid's From (no registry serves ActiveAndroid): an optional where clause
 * with its arguments, and the models of the matching rows.
 */
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public final class From {

    private final Class<? extends Model> type;
    private String where;
    private String[] args;

    From(Class<? extends Model> type) {
        this.type = type;
    }

    public From where(String clause, Object... args) {
        this.where = clause;
        this.args = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            this.args[i] = String.valueOf(args[i]);
        }
        return this;
    }

    public <T extends Model> List<T> execute() {
        return execute(null, null);
    }

    /** The models of the matching rows, in the given order, at most limit of them. */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute(String orderBy, String limit) {
        // Order and limit come in as arguments here. ActiveAndroid's From takes them through its
        // own orderBy and limit methods instead.
        String table = ActiveAndroid.table(type);
        List<T> models = new ArrayList<T>();
        Cursor cursor = ActiveAndroid.getDatabase().query("\"" + table + "\"", null, where, args,
                null, null, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                T model = (T) type.newInstance();
                model.loadFromCursor(cursor);
                models.add(model);
            }
        } catch (InstantiationException e) {
            throw new IllegalStateException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return models;
    }
}
