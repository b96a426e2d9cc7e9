/*
 * Describes one database operation: its table, plus public query and update parameters that
 * callers set directly. The table comes from one of three sources, set by the constructors: a
 * name, an annotated class or an annotated entity. getTableName resolves the table from that
 * source and caches it. toContentValues turns the entity into column values by reflection, leaving
 * out the columns named in ignoreColumns.
 */
package com.dormefen.sdk.lib.repository.local.orm;

import android.content.ContentValues;

import com.dormefen.sdk.lib.repository.local.core.DbClassInfo;
import com.dormefen.sdk.lib.repository.local.core.DbFieldInfo;
import com.dormefen.sdk.lib.repository.local.core.SqliteHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * <p>描述：数据库条件参数类</p>
 */

public class DBModel {
    public String tableName;
    public boolean distinct;
    public String[] columns;
    public String selection;
    /**
     * Matched against DbFieldInfo.columnName by exact, case-sensitive equality.
     */
    public String[] ignoreColumns;
    public String[] selectionArgs;
    public String whereClause;
    public String[] whereArgs;
    public String groupBy;
    public String having;
    public String orderBy;
    public String limit;

    /**
     * At most one table source is set, and each only by its own constructor; both of these stay
     * null for a model built from a table name.
     */
    private Object contentValueEntity;
    private Class<?> tableNameClass;


    public DBModel(String tableName) {
        if (tableName == null) {
            throw new IllegalArgumentException("Param: tableName could not be none");
        }
        this.tableName = tableName;
    }

    public DBModel(Class<?> tableNameClass) {
        if (tableNameClass == null) {
            throw new IllegalArgumentException("Param: tableNameClass could not be none");
        }
        this.tableNameClass = tableNameClass;
    }

    public DBModel(Object contentValueEntity) {
        if (contentValueEntity == null) {
            throw new IllegalArgumentException("Param: contentValueEntity could not be none");
        }
        this.contentValueEntity = contentValueEntity;
    }

    /**
     * Resolves the name once. When tableName is null, it reads DbClassInfo from tableNameClass,
     * else from the entity's class, else from this object's runtime class, and stores the result.
     * For new DBModel(userBean), the UserBean annotation gives "login_res", and later calls return
     * it without reflection.
     */
    public String getTableName() {
        if (tableName == null) {
            Class<?> noteClass;
            if (tableNameClass != null) {
                noteClass = tableNameClass;
            } else if (contentValueEntity != null) {
                noteClass = contentValueEntity.getClass();
            } else {
                noteClass = getClass();
            }
            DbClassInfo tableAnnotation = noteClass.getAnnotation(DbClassInfo.class);
            if (tableAnnotation != null) {
                tableName = tableAnnotation.tableName();
            } else {
                throw new IllegalArgumentException("Class：" + noteClass.getSimpleName() +
                        " not found TABLENAME， please set [DbClassInfo] annotation 。");
            }
        }

        return tableName;
    }

    /**
     * The entity is null unless the Object constructor was used. In that case, entity.getClass()
     * throws inside object2ContentValues, the exception is caught, and an empty ContentValues
     * comes back.
     */
    public ContentValues toContentValues() {
        return object2ContentValues(contentValueEntity,ignoreColumns);
    }

    /**
     * Only fields with DbFieldInfo are used, and only when SqliteHelper treats their type as
     * basic. Values that are null or Boolean, and columns named in ignoreColumns, are skipped.
     */
    public static ContentValues object2ContentValues(Object entity,String[] ignoreColumns) {
        ContentValues contentValues = new ContentValues();
        try {
            Class<?> entityClass = entity.getClass();
            Field[] fields = entityClass.getDeclaredFields();
            fields:
            for (Field field : fields) {
                // Non-public fields must be made accessible before field.get, or it throws
                // IllegalAccessException. The outer catch then ends the loop and returns only the
                // columns gathered so far.
                if (!Modifier.isPublic(field.getModifiers())) {
                    field.setAccessible(true);
                }
                DbFieldInfo property = field.getAnnotation(DbFieldInfo.class);
                if (property != null) {
                    boolean isBasicType = SqliteHelper.isBasicType(field.getType());
                    if (isBasicType){
                        Object value = field.get(entity);
                        if (null != value && !(value instanceof Boolean)) {
                            if (null != ignoreColumns) {
                                for (String ignoreColumn : ignoreColumns) {
                                    if (property.columnName().equals(ignoreColumn)) {
                                        // The labelled continue skips to the next field, not the
                                        // next ignore name. For example, a UserBean with id null,
                                        // uid "u1" and ignoreColumns {"uid"} yields neither _id
                                        // (null) nor uid (ignored).
                                        continue fields;
                                    }
                                }
                            }
                            // Each value is stored as its toString text, so an Integer utype of 2
                            // is put as the string "2".
                            contentValues.put(property.columnName(), field.get(entity).toString());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentValues;
    }
}
