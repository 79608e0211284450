/*
 * Runs one request in the background: it first waits for any login pending for the item, then asks
 * RestHelper for data of the listener's class type. Each outcome becomes a result code in the
 * inherited result field, next to the parsed item.
 */
package com.renrilin.backend.tasks;

import android.content.Context;

import com.renrilin.backend.LoadItem;
import com.renrilin.backend.exceptions.RestHelperException;
import com.renrilin.backend.helpers.LoginHelper;
import com.renrilin.backend.helpers.RestHelper;
import com.renrilin.backend.interfaces.TaskUpdateInterface;
import com.renrilin.statics.StaticData;
import com.renrilin.utilities.LogMe;

/**
 * Sends one LoadItem and parses the answer into the listener's class type, which the listener
 * then gets in updateData; a failure reaches errorHandle with the RestHelperException's code.
 */
public class RequestJsonTask<ItemType> extends AbstractUpdateTask<ItemType, LoadItem> {

    private static final String TAG = "RequestJsonTask";

    public RequestJsonTask(TaskUpdateInterface<ItemType> taskFace) {
        super(taskFace);
    }

    @Override
    protected Integer doTheTask(LoadItem... loadItems) {
        // Only the first LoadItem is sent; any further ones passed in are ignored.
        LoadItem loadItem = loadItems[0];
        try {
            Context context = getTaskFace().getMeContext();
            // Called before the request, so any login pending for this item is waited on first.
            LoginHelper.waitForLoginRequestIfPresent(context, loadItem);
            item = RestHelper.getInstance().requestData(loadItem, getTaskFace().getClassType(), context);
            result = StaticData.RESULT_OK;
        } catch (RestHelperException e) {
            e.logMe();
            result = e.getCode();
        } catch (IllegalStateException e) {
            LogMe.dl(TAG, "getTaskFace() fails, due to killed state " + e.toString());
            result = StaticData.UNKNOWN_ERROR;
        }
        return result;
    }
}
