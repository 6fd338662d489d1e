/*
 * Replacement for ActiveAndroid's Model (no registry serves ActiveAndroid): saves, deletes and loads
 * the @Column fields of a model as one row of its @Table.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.query.Select;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

public abstract class Model {

    private Long mId;

    /** Inserts the row, or replaces it when this model was saved or loaded before. */
    public void save() {
        String table = ActiveAndroid.table(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field f : ActiveAndroid.columns(getClass())) {
                put(values, f.getAnnotation(Column.class).name(), f.get(this));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        if (mId == null) {
            mId = db.insert("\"" + table + "\"", null, values);
        } else {
            values.put("Id", mId);
            db.replace("\"" + table + "\"", null, values);
        }
    }

    public void delete() {
        String table = ActiveAndroid.table(getClass());
        ActiveAndroid.getDatabase().delete("\"" + table + "\"", "Id = ?", new String[] { String.valueOf(mId) });
    }

    /** The newest row of the given model, or null. */
    public static <T extends Model> T last(Class<T> type) {
        List<T> rows = new Select().from(type).execute("Id DESC", "1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static void put(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Date) {
            values.put(column, ((Date) value).getTime());
        } else if (value instanceof Boolean) {
            values.put(column, ((Boolean) value) ? 1 : 0);
        } else if (value instanceof Double || value instanceof Float) {
            values.put(column, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            values.put(column, ((Number) value).longValue());
        } else {
            values.put(column, value.toString());
        }
    }

    /** Fills this model from the cursor's current row. */
    public final void loadFromCursor(Cursor cursor) {
        mId = cursor.getLong(cursor.getColumnIndex("Id"));
        try {
            for (Field f : ActiveAndroid.columns(getClass())) {
                int index = cursor.getColumnIndex(f.getAnnotation(Column.class).name());
                if (cursor.isNull(index)) {
                    if (!f.getType().isPrimitive()) {
                        f.set(this, null);
                    }
                    continue;
                }
                Class<?> type = f.getType();
                if (type == String.class) {
                    f.set(this, cursor.getString(index));
                } else if (type == double.class || type == Double.class) {
                    f.set(this, cursor.getDouble(index));
                } else if (type == float.class || type == Float.class) {
                    f.set(this, cursor.getFloat(index));
                } else if (type == long.class || type == Long.class) {
                    f.set(this, cursor.getLong(index));
                } else if (type == int.class || type == Integer.class) {
                    f.set(this, cursor.getInt(index));
                } else if (type == boolean.class || type == Boolean.class) {
                    f.set(this, cursor.getInt(index) != 0);
                } else if (type == Date.class) {
                    // Other field types, such as enums or other models, are saved as their
                    // toString text but left unset on load; ActiveAndroid reads them back,
                    // restoring an enum by name and a related model by its id.
                    f.set(this, new Date(cursor.getLong(index)));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
