package com.renrilin.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app database at DbDataManager.getDbVersion(). The tables hold copies of server data,
 * so an upgrade drops them and creates them anew.
 */
public class DbOpenHelper extends SQLiteOpenHelper {

    public DbOpenHelper(Context context) {
        super(context, DbScheme.DATABASE_NAME, null, DbDataManager.getDbVersion());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String createTable : DbScheme.CREATE_TABLES) {
            db.execSQL(createTable);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (DbScheme.Tables table : DbScheme.Tables.values()) {
            db.execSQL("DROP TABLE IF EXISTS " + table.getName());
        }
        onCreate(db);
    }
}
