/*
 * Runtime annotation that gives a class its table name; DBModel.getTableName reads it by
 * reflection and throws IllegalArgumentException when the class lacks it.
 */
package com.dormefen.sdk.lib.repository.local.core;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * description:数据库实体类名
 */

@Target(value = {ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface DbClassInfo {
    String tableName();
}
