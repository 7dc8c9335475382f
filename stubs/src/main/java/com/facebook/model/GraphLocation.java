/*
 * Stand-in for the Facebook SDK 3.x GraphLocation (com.facebook.model; 3.x can't stand beside the
 * served 4.x).
 */
package com.facebook.model;

public interface GraphLocation {
    String getCity();

    String getCountry();
}
