package com.renrilin.db.tasks;

import android.content.ContentResolver;
import android.database.Cursor;

import com.renrilin.backend.interfaces.TaskUpdateInterface;
import com.renrilin.backend.tasks.AbstractUpdateTask;
import com.renrilin.db.DbDataManager;
import com.renrilin.db.QueryParams;
import com.renrilin.statics.StaticData;

/**
 * Runs one query in the background and hands the cursor, placed on its first row, to the
 * listener's updateData; the listener owns it then. A query with no rows reaches errorHandle with
 * StaticData.EMPTY_DATA instead.
 */
public class LoadDataFromDbTask extends AbstractUpdateTask<Cursor, Long> {

    private final QueryParams queryParams;
    private final ContentResolver contentResolver;

    public LoadDataFromDbTask(TaskUpdateInterface<Cursor> taskFace, QueryParams queryParams, ContentResolver contentResolver) {
        super(taskFace);
        this.queryParams = queryParams;
        this.contentResolver = contentResolver;
    }

    @Override
    protected Integer doTheTask(Long... params) {
        Cursor cursor = DbDataManager.query(contentResolver, queryParams);
        if (cursor != null && cursor.moveToFirst()) {
            item = cursor;
            result = StaticData.RESULT_OK;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            result = StaticData.EMPTY_DATA;
        }
        return result;
    }
}
