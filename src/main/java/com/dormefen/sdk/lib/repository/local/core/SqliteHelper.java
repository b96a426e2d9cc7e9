package com.dormefen.sdk.lib.repository.local.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dormefen.sdk.lib.utils.FileUtil;

/**
 * Opens the SDK's database. A new database runs the statements of the raw script, separated by
 * ';'. setup may run again; the database already open for the same context and name is kept.
 */
public class SqliteHelper extends SQLiteOpenHelper {
    private static final String DEFAULT_NAME = "dormefen_sdk.db";

    private static SqliteHelper sHelper;

    private final Context mContext;
    private final int mRawScriptId;

    private SqliteHelper(Context context, String name, int rawScriptId, int version) {
        super(context, name, null, version);
        mContext = context;
        mRawScriptId = rawScriptId;
    }

    /**
     * @param dbName      the file name, or null for the SDK's own
     * @param recreate    deletes the database first, so that the script runs anew
     * @param rawScriptId the raw resource with the schema
     * @param version     the schema version; 0 counts as 1
     */
    public static synchronized void setup(Context context, String dbName, boolean recreate, int rawScriptId, int version) {
        String name = dbName == null ? DEFAULT_NAME : dbName;
        Context appContext = context.getApplicationContext();
        boolean open = sHelper != null && sHelper.mContext == appContext && name.equals(sHelper.getDatabaseName());
        if (sHelper != null && (recreate || !open)) {
            sHelper.close();
            sHelper = null;
        }
        if (recreate) {
            appContext.deleteDatabase(name);
        }
        if (sHelper == null) {
            sHelper = new SqliteHelper(appContext, name, rawScriptId, Math.max(version, 1));
        }
    }

    /** The open database; setup must have run. */
    public static SQLiteDatabase getDatabase() {
        if (sHelper == null) {
            throw new IllegalStateException("SqliteHelper.setup has not run");
        }
        return sHelper.getWritableDatabase();
    }

    /** True for the types a column can hold: text and the numbers, with their wrappers. */
    public static boolean isBasicType(Class<?> type) {
        return type == String.class || type.isPrimitive() || Number.class.isAssignableFrom(type);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String script = FileUtil.readStream(mContext.getResources().openRawResource(mRawScriptId));
        for (String statement : script.split(";")) {
            if (statement.trim().length() > 0) {
                db.execSQL(statement);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
