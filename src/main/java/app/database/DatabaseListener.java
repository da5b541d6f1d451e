/*
 * Contract a store implements to create or migrate its own tables inside the shared database when
 * DatabaseHelper opens it.
 */
package app.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * A store with tables in the app's database: DatabaseHelper hands it the database when the file is
 * created, and when it is opened with a newer version than the file has.
 */
public interface DatabaseListener {
    void onCreate(SQLiteDatabase db);

    void onUpgrade(SQLiteDatabase db, int previousVersion, int newVersion);
}
