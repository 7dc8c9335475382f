package com.obrono.timeline;

/**
 * Posted when the device location has been sent, so that waiting parts can go on.
 */
public class LocationSetEvent {
}
