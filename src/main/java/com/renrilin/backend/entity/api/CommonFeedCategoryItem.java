package com.renrilin.backend.entity.api;

import com.google.gson.annotations.SerializedName;

/**
 * A feed category, such as a video category. Each category is a {@link Data}.
 */
public class CommonFeedCategoryItem {

    public static class Data {
        @SerializedName("name")
        private String name;
        @SerializedName("category_id")
        private int id;
        @SerializedName("display_order")
        private int displayOrder;

        public String getName() {
            return name;
        }

        public int getId() {
            return id;
        }

        public int getDisplayOrder() {
            return displayOrder;
        }
    }
}
