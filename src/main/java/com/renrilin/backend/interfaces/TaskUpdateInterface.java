/*
 * A callback contract through which a task hands back one item or a list, reports an integer error
 * result, toggles progress and reaches its context, fragment and item class.
 */
package com.renrilin.backend.interfaces;

import android.content.Context;
import android.support.v4.app.Fragment;

import java.util.List;

public interface TaskUpdateInterface<ItemType> {
    public void updateData(ItemType item);

    public void updateListData(List<ItemType> items);

    public Context getMeContext();

    public void errorHandle(Integer result);

    public void showProgress(boolean show);

    public boolean useList();

    public boolean isUsedForFragment();

    public Fragment getStartedFragment();

    public Class<ItemType> getClassType();
}
