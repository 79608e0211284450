package com.renrilin.db.tasks;

import android.content.ContentResolver;
import android.content.Context;

import com.renrilin.backend.entity.api.daily.DailyCurrentGameData;
import com.renrilin.backend.interfaces.TaskUpdateInterface;
import com.renrilin.backend.tasks.AbstractUpdateTask;
import com.renrilin.db.DbDataManager;
import com.renrilin.statics.StaticData;

import java.util.List;

/**
 * Stores the server's list of the user's current games: the user's games missing from it are
 * deleted, then each game is saved. The listener gets the saved list.
 */
public class SaveDailyCurrentGamesListTask extends AbstractUpdateTask<DailyCurrentGameData, Long> {

    private final Context context;
    private final String username;

    /**
     * The list already holds every game's details, so the login token is not needed here.
     */
    public SaveDailyCurrentGamesListTask(TaskUpdateInterface<DailyCurrentGameData> taskFace, List<DailyCurrentGameData> currentItems,
                                         Context context, String username, String loginToken) {
        super(taskFace);
        this.itemList = currentItems;
        this.context = context;
        this.username = username;
    }

    @Override
    protected Integer doTheTask(Long... params) {
        ContentResolver contentResolver = context.getContentResolver();
        // Overlapping refreshes save one after another: each save looks for the row before inserting it.
        synchronized (DbDataManager.class) {
            DbDataManager.checkAndDeleteNonExistCurrentGames(contentResolver, itemList, username);
            for (DailyCurrentGameData currentItem : itemList) {
                DbDataManager.saveDailyCurrentGame(contentResolver, currentItem, username);
            }
        }
        result = StaticData.RESULT_OK;
        return result;
    }
}
