package com.renrilin.backend.entity.api;

/**
 * Answer to the upload of a GCM registration id.
 */
public class GcmItem extends BaseResponseItem<Object> {
}
