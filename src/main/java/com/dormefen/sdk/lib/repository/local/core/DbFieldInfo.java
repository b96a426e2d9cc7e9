/*
 * Runtime annotation that ties a field to a table column. Of its attributes, only columnName is
 * read by the shown code, in DBModel.object2ContentValues, which skips any field without this
 * annotation. The other attributes have defaults, so a use may give the column name alone.
 */
package com.dormefen.sdk.lib.repository.local.core;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * description:数据库表列名
 */

@Target(value = {ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface DbFieldInfo {

    /**
     * sqlite column name
     */
    String columnName();

    /**
     * sqlite column length
     */
    int columnLength() default 0;

    /**
     * whether primary key
     */
    boolean isPrimaryKey() default false;

    String defaultValue() default "";

    String comment() default "";

    String[] aliasNames() default {};

}
