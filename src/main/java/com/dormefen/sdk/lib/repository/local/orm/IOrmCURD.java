/*
 * Contract for database operations, each described by a DBModel. Insert and replace return a long,
 * while delete, update and the bulk forms return an int. The two queries map results onto a class
 * the caller gives.
 */
package com.dormefen.sdk.lib.repository.local.orm;

import java.util.List;

/**
 * <p>描述：数据库基础操作类</p>
 */

public interface IOrmCURD {

    long insert(DBModel model);

    long replace(DBModel model);

    int bulkInsert(List<? extends DBModel> entityList);

    int bulkReplace(List<? extends DBModel> entityList);

    int delete(DBModel model);

    int update(DBModel model);

    int bulkUpdate(List<? extends DBModel> entityList);

    <T> T query(DBModel model, Class<T> clazz);

    <T> List<T> queryList(DBModel model, Class<T> clazz);
}
