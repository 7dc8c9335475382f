package com.obrono.timeline;

/**
 * Posted when selection mode starts in a timeline list.
 */
public class SelectionModeEnabled {
}
