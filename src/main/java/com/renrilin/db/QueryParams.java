package com.renrilin.db;

import android.net.Uri;

/**
 * The parts of one ContentResolver query, as DbDataManager.query passes them on.
 */
public class QueryParams {

    private Uri uri;
    private String[] projection;
    private String selection;
    private String[] arguments;
    private String order;

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String[] getProjection() {
        return projection;
    }

    public void setProjection(String[] projection) {
        this.projection = projection;
    }

    public String getSelection() {
        return selection;
    }

    public void setSelection(String selection) {
        this.selection = selection;
    }

    public String[] getArguments() {
        return arguments;
    }

    public void setArguments(String[] arguments) {
        this.arguments = arguments;
    }

    /**
     * The sort order, which may end in a LIMIT clause.
     */
    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }
}
