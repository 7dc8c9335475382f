package com.obrono.timeline;

/**
 * Posted when the timeline data changed and its cursor must be queried again.
 */
public class RequeryCursorEvent {
}
