package com.renrilin.backend.tasks;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.renrilin.backend.interfaces.TaskUpdateInterface;
import com.renrilin.statics.StaticData;
import com.renrilin.utilities.LogMe;

import java.util.List;

/**
 * Base of the app's tasks: doTheTask runs in the background and sets {@code item} (or
 * {@code itemList}) and returns a result code. On the main thread the listener then gets
 * updateData/updateListData for StaticData.RESULT_OK, else errorHandle with the code.
 */
public abstract class AbstractUpdateTask<ItemType, Input> extends AsyncTask<Input, Void, Integer> {

    private static final String TAG = "AbstractUpdateTask";

    private TaskUpdateInterface<ItemType> taskFace;
    protected ItemType item;
    protected List<ItemType> itemList;
    protected Integer result;

    public AbstractUpdateTask(TaskUpdateInterface<ItemType> taskFace) {
        this.taskFace = taskFace;
    }

    /**
     * @throws IllegalStateException when the listener's activity is finishing or its fragment is gone
     */
    protected TaskUpdateInterface<ItemType> getTaskFace() {
        if (taskFace == null) {
            throw new IllegalStateException("task listener is gone");
        }
        if (taskFace.isUsedForFragment()) {
            Fragment fragment = taskFace.getStartedFragment();
            if (fragment == null || fragment.getActivity() == null) {
                throw new IllegalStateException("fragment of the task is gone");
            }
        } else if (taskFace.getMeContext() instanceof Activity
                && ((Activity) taskFace.getMeContext()).isFinishing()) {
            throw new IllegalStateException("activity of the task is gone");
        }
        return taskFace;
    }

    protected abstract Integer doTheTask(Input... params);

    @Override
    protected void onPreExecute() {
        try {
            getTaskFace().showProgress(true);
        } catch (IllegalStateException e) {
            LogMe.dl(TAG, e);
        }
    }

    @Override
    protected Integer doInBackground(Input... params) {
        return doTheTask(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        TaskUpdateInterface<ItemType> face;
        try {
            face = getTaskFace();
        } catch (IllegalStateException e) {
            LogMe.dl(TAG, e);
            return;
        }
        face.showProgress(false);
        if (result != null && result == StaticData.RESULT_OK) {
            if (face.useList()) {
                face.updateListData(itemList);
            } else {
                face.updateData(item);
            }
        } else {
            face.errorHandle(result == null ? StaticData.UNKNOWN_ERROR : result);
        }
    }

    /**
     * Starts the task on the parallel pool, so tasks that wait for other tasks (TaskPool) cannot
     * block them.
     */
    public AbstractUpdateTask<ItemType, Input> executeTask(Input... input) {
        executeOnExecutor(THREAD_POOL_EXECUTOR, input);
        return this;
    }
}
