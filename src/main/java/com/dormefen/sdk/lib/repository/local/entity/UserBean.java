/*
 * Serializable row type for the login_res table. Each public field carries a DbFieldInfo column
 * name, so DBModel.object2ContentValues can turn an instance into ContentValues, and the login
 * responses' toUserBean methods fill one.
 */
package com.dormefen.sdk.lib.repository.local.entity;

import com.dormefen.sdk.lib.repository.local.core.DbClassInfo;
import com.dormefen.sdk.lib.repository.local.core.DbFieldInfo;

import java.io.Serializable;

/**
 * description:数据库用户表
 */
@DbClassInfo(tableName = "login_res")
public class UserBean implements Serializable {
    /**
     * Boxed, so a bean built by toUserBean keeps id null, and object2ContentValues leaves _id out
     * of its values.
     */
    @DbFieldInfo(columnName = "_id")
    public Integer id;
    @DbFieldInfo(columnName = "uid")
    public String uid;
    @DbFieldInfo(columnName = "uname")
    public String uname;
    @DbFieldInfo(columnName = "utype")
    public Integer utype;
    @DbFieldInfo(columnName = "logintoken")
    public String logintoken;
    @DbFieldInfo(columnName = "pwd")
    public String pwd;
    /**
     * Primitive, so it is never null and defaults to 0; object2ContentValues writes it whenever
     * SqliteHelper counts int as basic.
     */
    @DbFieldInfo(columnName = "skipcount")
    public int skipcount;
    @DbFieldInfo(columnName = "cpuid")
    public String cpuid;

    @Override
    public String toString() {
        return "UserBean{" +
                "id=" + id +
                ", uid='" + uid + '\'' +
                ", uname='" + uname + '\'' +
                ", utype=" + utype +
                ", logintoken='" + logintoken + '\'' +
                ", pwd='" + pwd + '\'' +
                ", skipcount=" + skipcount +
                ", cpuid='" + cpuid + '\'' +
                '}';
    }
}
