/*
 * Stores the context, the optional fragment and the optional class a task listener reports, and
 * gives empty or logging defaults for the callbacks. AbstractUpdateTask reads isUsedForFragment,
 * getStartedFragment and getMeContext to decide whether a result may still be delivered. It reads
 * useList, false here, to call updateData rather than updateListData.
 */
package com.renrilin.backend.interfaces;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.renrilin.utilities.LogMe;

import java.util.List;

/**
 * Default implementation of every TaskUpdateInterface method, so listeners override only what they
 * need. The default errorHandle only logs the code.
 */
public abstract class AbstractUpdateListener<ItemType> implements TaskUpdateInterface<ItemType> {

    private static final String TAG = "AbstractUpdateListener";

    private Context context;
    private Fragment startedFragment;
    private Class<ItemType> classTypeToLoad;

    public AbstractUpdateListener(Context context, Fragment startedFragment, Class<ItemType> classTypeToLoad) {
        this.context = context;
        this.startedFragment = startedFragment;
        this.classTypeToLoad = classTypeToLoad;
    }

    public AbstractUpdateListener(Context context, Fragment startedFragment) {
        // The shorter constructors pass null for what they lack, so getClassType returns null or
        // isUsedForFragment returns false.
        this(context, startedFragment, null);
    }

    public AbstractUpdateListener(Context context, Class<ItemType> classTypeToLoad) {
        this(context, null, classTypeToLoad);
    }

    public AbstractUpdateListener(Context context) {
        this(context, null, null);
    }

    @Override
    public void updateData(ItemType item) {
    }

    @Override
    public void updateListData(List<ItemType> items) {
    }

    /**
     * The fragment's activity when started from a fragment, else the given context.
     */
    @Override
    public Context getMeContext() {
        // When the fragment's getActivity() is null, the context given at construction is returned
        // instead.
        if (startedFragment != null && startedFragment.getActivity() != null) {
            return startedFragment.getActivity();
        }
        return context;
    }

    @Override
    public void errorHandle(Integer resultCode) {
        LogMe.dl(TAG, "request failed, result code = " + resultCode);
    }

    @Override
    public void showProgress(boolean show) {
    }

    @Override
    public boolean useList() {
        // A subclass that returns true gets updateListData with the task's itemList instead of
        // updateData.
        return false;
    }

    @Override
    public boolean isUsedForFragment() {
        return startedFragment != null;
    }

    @Override
    public Fragment getStartedFragment() {
        return startedFragment;
    }

    @Override
    public Class<ItemType> getClassType() {
        return classTypeToLoad;
    }
}
