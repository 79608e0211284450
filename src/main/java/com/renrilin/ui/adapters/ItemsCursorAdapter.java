/*
 * Base class for cursor-backed lists. It gives subclasses the resources, a layout inflater and
 * helpers that read cursor columns by name through DbDataManager.
 */
package com.renrilin.ui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;

import com.renrilin.db.DbDataManager;

/**
 * Base of the cursor-backed lists. It does not watch its cursor; callers swap it with
 * changeCursor.
 */
public abstract class ItemsCursorAdapter extends CursorAdapter {

    protected Resources resources;
    protected LayoutInflater inflater;

    public ItemsCursorAdapter(Context context, Cursor cursor) {
        // Flags 0 register no content observer and turn off auto-requery, so the rows change only
        // when a new cursor is given.
        super(context, cursor, 0);
        resources = context.getResources();
        inflater = LayoutInflater.from(context);
    }

    /**
     * Columns are looked up by name, so subclasses need no column indexes.
     */
    protected int getInt(Cursor cursor, String column) {
        return DbDataManager.getInt(cursor, column);
    }

    protected String getString(Cursor cursor, String column) {
        return DbDataManager.getString(cursor, column);
    }

    protected long getLong(Cursor cursor, String column) {
        return DbDataManager.getLong(cursor, column);
    }
}
