package com.obrono.timeline;

/**
 * Posted to stop the location updates service.
 */
public class LocationStopEvent {
}
