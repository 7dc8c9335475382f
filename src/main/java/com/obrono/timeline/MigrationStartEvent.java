package com.obrono.timeline;

/**
 * Posted when the migration of the old backup data starts.
 */
public class MigrationStartEvent {
}
