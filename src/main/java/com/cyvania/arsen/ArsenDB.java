/*
 * Keeps favourites as path and name pairs in one SQLite table, with its schema set on fields
 * inherited from SaDB. Each method builds an SQL string, runs writes through execInvasive and
 * reads through execSelect, and turns rows into ArsenItem objects. Every method catches and prints
 * its own exceptions, so callers get false, null or no effect instead of an error.
 */
package com.cyvania.arsen;

import android.database.Cursor;
import android.util.Log;

import com.cyvania.kernel.SaDB;

import java.util.ArrayList;

public class ArsenDB extends SaDB {
    ArsenApp app;

    public ArsenDB(ArsenApp app) {
        super(app);
        this.app = app;
    }

    @Override
    public void initDBConfig() {
        try {
            // The cast throws if the application context is not an ArsenApp; the catch below then
            // skips every assignment that follows.
            if (app==null) app = (ArsenApp) ctx.getApplicationContext();

            DB_VERSION = 1;
            DB_FILE = "arsen.db";
            LOG_TAG = "DB";

            // fPath is the primary key, so the table holds at most one row for each path.
            String TABLE_FAVORITE_CREATE = "CREATE TABLE IF NOT EXISTS Favorite(fPath TEXT NOT NULL PRIMARY KEY, fName TEXT NOT NULL);";
            String TABLE_FAVORITE_DROP = "DROP TABLE IF EXISTS Favorite;";
            String TABLE_FAVORITE_UPGRADE1TO2 = "";

            TABLE_CREATE = new String[]{TABLE_FAVORITE_CREATE};
            TABLE_DROP = new String[]{TABLE_FAVORITE_DROP};
            TABLE_UPGRADE_FROM_1_TO_2 = new String[]{TABLE_FAVORITE_UPGRADE1TO2};


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean insertFavorite(String fPath, String fName) {
        boolean ret = false;
        try {
            // An empty path or name skips the insert and returns false, and a null argument throws
            // here and also returns false. True only means execInvasive returned without throwing.
            if (fPath.length() > 0 && fName.length() > 0) {
                String strQuery = "INSERT INTO Favorite(fPath, fName) VALUES('" + VS(fPath) + "', '" + VS(fName) + "')";
                execInvasive(strQuery);
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public void deleteFavorite(String fPath) {
        try {
            // An empty path does nothing, and a null one is caught below.
            if (fPath.length() > 0) {
                String strQuery = "DELETE FROM Favorite WHERE fPath = '" + VS(fPath) + "'";
                execInvasive(strQuery);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateFavorite(String origPath, String newName) {
        try {
            // Only the path is checked, so an empty newName is still written.
            if (origPath.length() > 0) {
                String strQuery = "UPDATE Favorite SET fName = '" + VS(newName) + "' WHERE fPath = '" + VS(origPath) + "'";
                execInvasive(strQuery);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean existsFavorite(String fPath) {
        boolean ret = false;
        try {
            String strQuery = "SELECT * FROM Favorite WHERE fPath = '" + VS(fPath) + "'";
            Cursor c = execSelect(strQuery);
            // Any row at all counts as found; a null cursor throws here and gives false.
            int nRecs = c.getCount();
            c.close();
            if (nRecs > 0)
                ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public ArrayList<ArsenItem> getFavorites() {
        try {
            ArrayList<ArsenItem> alTemp = new ArrayList<>();
            String strQuery = "SELECT fPath, fName FROM Favorite ORDER BY fName ASC";
            Cursor c = execSelect(strQuery);

            // A null cursor returns null, while an empty table returns an empty list, so callers
            // can tell the two apart.
            if (c == null) {
                Log.e(LOG_TAG, NULL_CURSOR);
                alTemp = null;
            } else {
                // On an empty result moveToFirst leaves the cursor after the last row, so the loop
                // never runs.
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    ArsenItem item = new ArsenItem(c.getString(0), c.getString(1));
                    alTemp.add(item);
                    c.moveToNext();
                }
                c.close();
            }
            return alTemp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public ArsenItem getFavorite(String fPath) {
        try {
            ArsenItem ret = null;
            String strQuery = "SELECT fPath, fName FROM Favorite WHERE fPath = '" + VS(fPath) + "'";
            Cursor c = execSelect(strQuery);

            if (c == null) {
                Log.e(LOG_TAG, NULL_CURSOR);
                ret = null;
            } else {
                c.moveToFirst();
                // The loop keeps the last row it reads; with fPath as the key that is the single
                // match, or null if there is none.
                while (!c.isAfterLast()) {
                    ArsenItem item = new ArsenItem(c.getString(0), c.getString(1));
                    ret = item;
                    c.moveToNext();
                }
                c.close();

                if (ret == null)
                    ret = null;
            }
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
