package com.obrono.timeline;

/**
 * Posted when an operation failed with a general error that the screen shows.
 */
public class EventGeneralError {
}
