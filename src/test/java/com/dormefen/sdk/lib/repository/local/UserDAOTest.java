/*
 * Exercises local user storage. LocalDataSource saves, finds and lists UserBean rows, UserDAO
 * deletes rows by cpuid, and DBModel turns a bean into ContentValues. setUp creates a
 * LocalDataSource and calls init before each test. Rows are identified by cpuid, so saving the
 * same cpuid again updates the row.
 */
package com.dormefen.sdk.lib.repository.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.dormefen.sdk.lib.repository.local.entity.UserBean;
import com.dormefen.sdk.lib.repository.local.orm.DBModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserDAOTest {
    private LocalDataSource local;

    @Before
    public void setUp() {
        local = new LocalDataSource(RuntimeEnvironment.getApplication());
        local.init();
    }

    /**
     * uid is derived from cpuid, so "c1" gives "uid-c1". utype is always 2 and pwd is always
     * empty.
     */
    private static UserBean user(String uname, String cpuid, String token) {
        UserBean bean = new UserBean();
        bean.uid = "uid-" + cpuid;
        bean.uname = uname;
        bean.utype = 2;
        bean.logintoken = token;
        bean.pwd = "";
        bean.cpuid = cpuid;
        return bean;
    }

    @Test
    public void savesQueriesUpdatesAndDeletesUsersThroughTheScriptedTable() {
        local.saveUser(user("alice01", "c1", "t1"));
        local.saveUser(user("bob0002", "c2", "t2"));

        // getUser looks up by uname; getUserByID looks up by cpuid.
        UserBean byName = local.getUser("alice01");
        assertEquals("c1", byName.cpuid);
        assertEquals(Integer.valueOf(2), byName.utype);
        assertEquals("t2", local.getUserByID("c2").logintoken);
        assertNull(local.getUser("nobody"));

        // saving again under the same cpuid updates the row instead of adding one
        local.saveUser(user("alice01", "c1", "t1-new"));
        List<UserBean> all = local.getHistoryUsers();
        assertEquals(2, all.size());
        assertEquals("t1-new", local.getUser("alice01").logintoken);
        // newest inserted first
        assertEquals(Arrays.asList("bob0002", "alice01"), Arrays.asList(all.get(0).uname, all.get(1).uname));

        // delete reports whether a row was removed, so a second delete of the same cpuid returns
        // false.
        assertTrue(UserDAO.getInstance().delete("c2"));
        assertFalse(UserDAO.getInstance().delete("c2"));
        assertNull(local.getUserByID("c2"));
    }

    @Test
    public void ignoredColumnsAreLeftOutOfTheWrittenValues() {
        DBModel model = new DBModel(user("carol01", "c3", "t3"));
        // Columns named in ignoreColumns are left out of the values written.
        model.ignoreColumns = new String[]{"logintoken"};
        ContentValues values = model.toContentValues();
        assertFalse(values.containsKey("logintoken"));
        assertEquals("carol01", values.getAsString("uname"));
    }

    @Test
    public void savesTheServersAccountListInOneGo() {
        local.saveUsers(Arrays.asList(user("g1", "c10", "a"), user("g2", "c11", "b")));
        assertEquals(2, local.getHistoryUsers().size());
        // Newest first applies to batch saves too: the second bean in the list comes back first.
        assertEquals("g2", local.getHistoryUsers().get(0).uname);
    }
}
