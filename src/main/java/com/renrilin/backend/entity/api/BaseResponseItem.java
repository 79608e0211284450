package com.renrilin.backend.entity.api;

/**
 * A REST answer: {"status": "success", "data": ...}. Subclasses fix the type of the data.
 */
public class BaseResponseItem<T> {

    private String status;
    private T data;

    public String getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }
}
