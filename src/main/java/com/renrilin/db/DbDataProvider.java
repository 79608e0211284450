/*
 * Serves the app's SQLite tables through a ContentProvider. Each URI is matched against codes
 * built once from DbScheme.Tables, and that code yields the table name. Query, delete and update
 * share the same selection and argument helpers, so a row URI narrows each of them to one _id,
 * while insert uses only the table.
 */
package com.renrilin.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The provider behind DbScheme's URIs. "content://authority/table" addresses a table and
 * "content://authority/table/#" one row of it by _id. The sort order goes into the SQL as it is
 * given, so it may end in a LIMIT clause.
 */
public class DbDataProvider extends ContentProvider {

    /**
     * Row URIs get the table's ordinal plus this offset, so codes below it are whole tables and
     * code % 1000 is the ordinal either way; e.g. FRIENDS matches as 2 for its table and 1002 for
     * a row.
     */
    private static final int ROW_FLAG = 1000;
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (DbScheme.Tables table : DbScheme.Tables.values()) {
            URI_MATCHER.addURI(DbScheme.PROVIDER_NAME, table.getName(), table.ordinal());
            URI_MATCHER.addURI(DbScheme.PROVIDER_NAME, table.getName() + "/#", table.ordinal() + ROW_FLAG);
        }
    }

    private DbOpenHelper dbOpenHelper;

    @Override
    public boolean onCreate() {
        // Only the helper is built here; SQLiteOpenHelper opens the database on the first
        // getReadableDatabase or getWritableDatabase call.
        dbOpenHelper = new DbOpenHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return dbOpenHelper.getReadableDatabase().query(getTableName(uri), projection,
                getRowSelection(uri, selection), getRowArguments(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowId = dbOpenHelper.getWritableDatabase().insert(getTableName(uri), null, values);
        // SQLiteDatabase.insert returns -1 on failure, which gives null; otherwise the new id is
        // appended, e.g. .../friends becomes .../friends/7.
        return rowId < 0 ? null : ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return dbOpenHelper.getWritableDatabase().delete(getTableName(uri),
                getRowSelection(uri, selection), getRowArguments(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return dbOpenHelper.getWritableDatabase().update(getTableName(uri), values,
                getRowSelection(uri, selection), getRowArguments(uri, selectionArgs));
    }

    /**
     * Every helper calls this, so an unknown URI fails with IllegalArgumentException before any
     * database call.
     */
    private static int match(Uri uri) {
        int code = URI_MATCHER.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return code;
    }

    private static String getTableName(Uri uri) {
        return DbScheme.Tables.values()[match(uri) % ROW_FLAG].getName();
    }

    /**
     * For a row URI, "_id=?" joined with the given selection; otherwise the selection itself.
     */
    private static String getRowSelection(Uri uri, String selection) {
        if (match(uri) < ROW_FLAG) {
            return selection;
        }
        return selection == null ? DbDataManager.SELECTION_ID
                : DbDataManager.SELECTION_ID + DbDataManager.AND_ + "(" + selection + ")";
    }

    /**
     * For a row URI, the row id put before the given arguments.
     */
    private static String[] getRowArguments(Uri uri, String[] selectionArgs) {
        if (match(uri) < ROW_FLAG) {
            return selectionArgs;
        }
        // A null array counts as zero arguments, so a row URI with no selection args still gets a
        // one-element array holding the id, e.g. .../friends/7 gives {"7"}.
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] arguments = new String[count + 1];
        arguments[0] = uri.getLastPathSegment();
        if (count > 0) {
            System.arraycopy(selectionArgs, 0, arguments, 1, count);
        }
        return arguments;
    }
}
