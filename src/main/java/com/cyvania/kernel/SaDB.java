/*
 * Runs SQLite statements for a subclass that sets the file name, version and statement arrays in
 * initDBConfig. Because the constructor calls initDBConfig, subclass field initializers run
 * afterwards and can overwrite what it set. open builds a helper whose create and upgrade hooks
 * run those arrays. The exec methods then use the open database until close.
 */
package com.cyvania.kernel;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * SQLite helper. A subclass fills the configuration fields in initDBConfig(), which the
 * constructor calls; open() must precede the exec methods and close() follow them.
 */
public class SaDB {
    public static final String NULL_CURSOR = "Query returned a null cursor";

    protected Context ctx;
    protected int DB_VERSION = 1;
    protected String DB_FILE = "";
    protected String LOG_TAG = "SaDB";
    protected String[] TABLE_CREATE = new String[0];
    protected String[] TABLE_DROP = new String[0];
    protected String[] TABLE_UPGRADE_FROM_1_TO_2 = new String[0];

    private SQLiteOpenHelper helper;
    private SQLiteDatabase db;

    public SaDB(Context ctx) {
        this.ctx = ctx;
        initDBConfig();
    }

    public void initDBConfig() {
    }

    public void open() {
        // A new helper is made on each open; getWritableDatabase creates or upgrades the file when
        // its stored version differs.
        helper = new SQLiteOpenHelper(ctx, DB_FILE, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase sdb) {
                execAll(sdb, TABLE_CREATE);
            }

            @Override
            public void onUpgrade(SQLiteDatabase sdb, int oldVersion, int newVersion) {
                // Only the 1 to 2 step has its own migration. Any other version change drops the
                // tables and recreates them, losing their data.
                if (oldVersion == 1 && newVersion == 2) {
                    execAll(sdb, TABLE_UPGRADE_FROM_1_TO_2);
                } else {
                    execAll(sdb, TABLE_DROP);
                    onCreate(sdb);
                }
            }
        };
        db = helper.getWritableDatabase();
    }

    public void close() {
        // Safe to call twice. Afterwards db is null, so the exec methods need another open first.
        if (helper != null) helper.close();
        helper = null;
        db = null;
    }

    private void execAll(SQLiteDatabase sdb, String[] queries) {
        for (String q : queries) {
            // Null and empty statements are skipped, so the default empty arrays do nothing.
            if (q != null && q.length() > 0) sdb.execSQL(q);
        }
    }

    /**
     * Quotes a value for use between single quotes in SQL: each ' is doubled.
     */
    public String VS(String value) {
        // A null value becomes an empty string. For example, O'Hara becomes O''Hara.
        return value == null ? "" : value.replace("'", "''");
    }

    public void execInvasive(String query) {
        db.execSQL(query);
    }

    /**
     * Returns null when the query fails.
     */
    public Cursor execSelect(String query) {
        try {
            // The caller owns the returned cursor and must close it.
            return db.rawQuery(query, null);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Select failed: " + e.getMessage());
            return null;
        }
    }
}
