/*
 * A task that groups other tasks: it starts them all before its own work, then waits on each in
 * turn and returns one combined code.
 */
package com.renrilin.backend.tasks;

import com.renrilin.backend.interfaces.TaskUpdateInterface;
import com.renrilin.statics.StaticData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class TaskPool<ItemType> extends AbstractUpdateTask<ItemType, Void> {

    List<AbstractUpdateTask<?, Object>> taskList = new ArrayList<AbstractUpdateTask<?, Object>>();

    public TaskPool(TaskUpdateInterface<ItemType> taskFace) {
        super(taskFace);
    }

    public void addTask(AbstractUpdateTask<?, Object> task) {
        taskList.add(task);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Starting every task here, before doTheTask runs, means all of them are under way before
        // the waiting loop begins.
        for (AbstractUpdateTask<?, Object> task : taskList) {
            task.executeTask();
        }
    }

    @Override
    protected Integer doTheTask(Void... params) {
        Integer result = StaticData.RESULT_OK;
        // A failure in one task does not stop the loop; each remaining task is still waited on,
        // and the single result stays UNKNOWN_ERROR once any has failed.
        for (AbstractUpdateTask<?, Object> task : taskList) {
            try {
                task.get();
            } catch (InterruptedException e) {
                e.printStackTrace();
                result = StaticData.UNKNOWN_ERROR;
            } catch (ExecutionException e) {
                e.printStackTrace();
                result = StaticData.UNKNOWN_ERROR;
            }
        }
        return result;
    }

}
