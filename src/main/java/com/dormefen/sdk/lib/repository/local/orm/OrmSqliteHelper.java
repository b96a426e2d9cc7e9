/*
 * Maps DBModel objects onto SQLite calls against SqliteHelper's database. Writes use the model's
 * table name and toContentValues; delete and update also use its where clause and arguments.
 * Queries pass the model's query fields to the database and copy each row into a new instance of
 * the given class. SqliteHelper.setup must have run first, or getDatabase throws
 * IllegalStateException. The bulk methods run their loop inside one transaction.
 */
package com.dormefen.sdk.lib.repository.local.orm;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dormefen.sdk.lib.repository.local.core.DbFieldInfo;
import com.dormefen.sdk.lib.repository.local.core.SqliteHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs each DBModel against the database of SqliteHelper. Rows are read back into the fields that
 * carry DbFieldInfo, by column name. Values always go in as arguments.
 */
public class OrmSqliteHelper implements IOrmCURD {

    private static final OrmSqliteHelper sInstance = new OrmSqliteHelper();

    private OrmSqliteHelper() {
    }

    public static OrmSqliteHelper getInstance() {
        return sInstance;
    }

    /**
     * Fetched on every call rather than kept, so a database reopened by a later setup is the one
     * used.
     */
    private SQLiteDatabase db() {
        return SqliteHelper.getDatabase();
    }

    @Override
    public long insert(DBModel model) {
        // SQLiteDatabase.insert returns the new row id, or -1 on failure.
        return db().insert(model.getTableName(), null, model.toContentValues());
    }

    @Override
    public long replace(DBModel model) {
        // On a conflict, replace deletes the existing row and then inserts the new one.
        return db().replace(model.getTableName(), null, model.toContentValues());
    }

    @Override
    public int bulkInsert(List<? extends DBModel> entityList) {
        return bulk(entityList, false);
    }

    @Override
    public int bulkReplace(List<? extends DBModel> entityList) {
        return bulk(entityList, true);
    }

    /** Writes every row in one transaction and returns how many were written. */
    private int bulk(List<? extends DBModel> entityList, boolean replace) {
        SQLiteDatabase db = db();
        int count = 0;
        db.beginTransaction();
        try {
            for (DBModel model : entityList) {
                // A row that returns -1 is not counted, and the loop goes on. For example, three
                // models with one failed insert give 2, and the other two rows are still
                // committed.
                long id = replace ? replace(model) : insert(model);
                if (id != -1) {
                    count++;
                }
            }
            // An exception skips this line, so endTransaction rolls back every row written so far.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    @Override
    public int delete(DBModel model) {
        return db().delete(model.getTableName(), model.whereClause, model.whereArgs);
    }

    @Override
    public int update(DBModel model) {
        return db().update(model.getTableName(), model.toContentValues(), model.whereClause, model.whereArgs);
    }

    @Override
    public int bulkUpdate(List<? extends DBModel> entityList) {
        SQLiteDatabase db = db();
        int count = 0;
        db.beginTransaction();
        try {
            for (DBModel model : entityList) {
                // Adds up the rows each update affected.
                count += update(model);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /** The first matching row, or null. */
    @Override
    public <T> T query(DBModel model, Class<T> clazz) {
        // Overwrites the caller's model.limit, so reusing that model for queryList afterwards
        // returns at most one row.
        model.limit = "1";
        List<T> list = queryList(model, clazz);
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public <T> List<T> queryList(DBModel model, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        Cursor cursor = db().query(model.distinct, model.getTableName(), model.columns, model.selection,
                model.selectionArgs, model.groupBy, model.having, model.orderBy, model.limit);
        try {
            while (cursor.moveToNext()) {
                list.add(toEntity(cursor, clazz));
            }
        } finally {
            // Closed in finally, so a failure in toEntity does not leave the cursor open.
            cursor.close();
        }
        return list;
    }

    private static <T> T toEntity(Cursor cursor, Class<T> clazz) {
        try {
            // The class needs an accessible no-argument constructor for newInstance.
            T entity = clazz.newInstance();
            for (Field field : clazz.getDeclaredFields()) {
                DbFieldInfo info = field.getAnnotation(DbFieldInfo.class);
                // A field is left at its default when it has no annotation, its column is absent
                // from the result, or the value is SQL NULL.
                int index = info == null ? -1 : cursor.getColumnIndex(info.columnName());
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                field.setAccessible(true);
                Class<?> type = field.getType();
                // Any other field type, such as boolean or byte[], is skipped without error.
                if (type == String.class) {
                    field.set(entity, cursor.getString(index));
                } else if (type == Integer.class || type == int.class) {
                    field.set(entity, cursor.getInt(index));
                } else if (type == Long.class || type == long.class) {
                    field.set(entity, cursor.getLong(index));
                } else if (type == Double.class || type == double.class) {
                    field.set(entity, cursor.getDouble(index));
                } else if (type == Float.class || type == float.class) {
                    field.set(entity, cursor.getFloat(index));
                } else if (type == Short.class || type == short.class) {
                    field.set(entity, cursor.getShort(index));
                }
            }
            return entity;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
