package com.renrilin.db.tasks;

import android.content.ContentResolver;

import com.renrilin.backend.entity.api.daily.DailyFinishedGameData;
import com.renrilin.backend.interfaces.TaskUpdateInterface;
import com.renrilin.backend.tasks.AbstractUpdateTask;
import com.renrilin.db.DbDataManager;
import com.renrilin.statics.StaticData;

import java.util.List;

/**
 * Saves each of the user's finished games from the server's list. The listener gets the saved
 * list.
 */
public class SaveDailyFinishedGamesListTask extends AbstractUpdateTask<DailyFinishedGameData, Long> {

    private final ContentResolver contentResolver;
    private final String username;

    public SaveDailyFinishedGamesListTask(TaskUpdateInterface<DailyFinishedGameData> taskFace, List<DailyFinishedGameData> finishedItems,
                                          ContentResolver contentResolver, String username) {
        super(taskFace);
        this.itemList = finishedItems;
        this.contentResolver = contentResolver;
        this.username = username;
    }

    @Override
    protected Integer doTheTask(Long... params) {
        // Overlapping refreshes save one after another: each save looks for the row before inserting it.
        synchronized (DbDataManager.class) {
            for (DailyFinishedGameData finishedItem : itemList) {
                DbDataManager.saveDailyFinishedGame(contentResolver, finishedItem, username);
            }
        }
        result = StaticData.RESULT_OK;
        return result;
    }
}
