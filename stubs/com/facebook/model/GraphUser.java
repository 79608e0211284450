package com.facebook.model;

/**
 * Stand-in for the Facebook SDK 3.x Graph user ("me").
 */
public interface GraphUser extends GraphObject {

    String getId();

    String getFirstName();

    String getLastName();

    GraphPlace getLocation();
}
