/*
 * Maps UserBean rows to DBModel requests for OrmSqliteHelper, keyed by cpuid, except that query
 * looks up by uname. Reads set selection and selectionArgs, while update and delete set
 * whereClause and whereArgs, with values bound through "?" placeholders. The single instance is
 * created eagerly and holds no state.
 */
package com.dormefen.sdk.lib.repository.local;

import com.dormefen.sdk.lib.repository.local.entity.UserBean;
import com.dormefen.sdk.lib.repository.local.orm.DBModel;
import com.dormefen.sdk.lib.repository.local.orm.OrmSqliteHelper;

import java.util.ArrayList;
import java.util.List;

public class UserDAO {

    private static UserDAO sInstance = new UserDAO();

    private UserDAO(){}

    public static UserDAO getInstance(){
        return sInstance;
    }

    /**
     * A null result from the cpuid query counts as absent.
     */
    public boolean isExist(String cpuid) {
        DBModel model = new DBModel(UserBean.class);
        model.selection = "cpuid = ?";
        model.selectionArgs = new String[]{cpuid};
        final UserBean entity = OrmSqliteHelper.getInstance().query(model,UserBean.class);
        return (entity != null);
    }

    /**
     * The row is matched by bean.cpuid, so that field must be set before calling.
     */
    public void update(UserBean bean) {
        DBModel model = new DBModel(bean);
        model.whereClause = "cpuid = ?";
        model.whereArgs = new String[]{bean.cpuid};
        OrmSqliteHelper.getInstance().update(model);
    }

    /**
     * OrmSqliteHelper signals failure with -1, so any other row id counts as success.
     */
    public boolean insert(UserBean bean) {
        DBModel model = new DBModel(bean);
        return OrmSqliteHelper.getInstance().insert(model) != -1;
    }

    /**
     * Each bean becomes its own DBModel, and the whole list goes to bulkInsert in one call; an
     * empty list still calls it.
     */
    public void insertList(List<UserBean> userBeans)
    {
        List<DBModel> dbModels = new ArrayList<>();
        for (UserBean bean : userBeans) {
            DBModel dbModel = new DBModel(bean);
            dbModels.add(dbModel);
        }
        OrmSqliteHelper.getInstance().bulkInsert(dbModels);
    }

    /**
     * distinct drops duplicate rows, and "_id desc" returns the newest inserted first.
     */
    public List<UserBean> queryAll()
    {
        DBModel model = new DBModel(UserBean.class);
        model.distinct = true;
        model.orderBy = "_id desc";
        return OrmSqliteHelper.getInstance().queryList(model,UserBean.class);
    }

    /**
     * Returns a single UserBean for the uname, or whatever OrmSqliteHelper.query yields when none
     * matches.
     */
    public UserBean query(String uname)
    {
        DBModel model = new DBModel(UserBean.class);
        model.selection = "uname = ?";
        model.selectionArgs = new String[]{uname};
        return OrmSqliteHelper.getInstance().query(model,UserBean.class);
    }

    public UserBean queryByUid(String cpuid)
    {
        DBModel model = new DBModel(UserBean.class);
        model.selection = "cpuid = ?";
        model.selectionArgs = new String[]{cpuid};
        return OrmSqliteHelper.getInstance().query(model,UserBean.class);
    }

    /**
     * Returns true only when at least one row was removed.
     */
    public boolean delete(String cpuid)
    {
        DBModel model = new DBModel(UserBean.class);
        model.whereClause = "cpuid = ?";
        model.whereArgs = new String[]{cpuid};
        int result = OrmSqliteHelper.getInstance().delete(model);
        return result > 0;
    }


}
