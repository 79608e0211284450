package com.facebook.model;

/**
 * Stand-in for the Facebook SDK 3.x Graph place, such as a user's location.
 */
public interface GraphPlace extends GraphObject {

    String getName();

    GraphLocation getLocation();
}
