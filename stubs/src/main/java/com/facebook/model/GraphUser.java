/*
 * Stand-in for the Facebook SDK 3.x GraphUser (com.facebook.model; 3.x can't stand beside the
 * served 4.x).
 */
package com.facebook.model;

public interface GraphUser {
    String getId();

    String getName();

    String getBirthday();

    GraphPlace getLocation();

    Object getProperty(String propertyName);
}
