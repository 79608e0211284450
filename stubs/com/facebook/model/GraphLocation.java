package com.facebook.model;

/**
 * Stand-in for the Facebook SDK 3.x Graph location of a place.
 */
public interface GraphLocation extends GraphObject {

    String getCountry();
}
