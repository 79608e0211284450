/*
 * Binds a vacation answer through BaseResponseItem, so getData().isOnVacation() gives the flag. A
 * missing is_on_vacation key reads as false.
 */
package com.renrilin.backend.entity.api;

import com.google.gson.annotations.SerializedName;

/**
 * The user's vacation flag.
 */
public class VacationItem extends BaseResponseItem<VacationItem.Data> {

    public static class Data {
        @SerializedName("is_on_vacation")
        private boolean onVacation;

        public boolean isOnVacation() {
            return onVacation;
        }
    }
}
