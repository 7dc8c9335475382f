/*
 * Declares a single suspending operation that clears the data of all tables.
 */
package com.obrono.gcloudbackup.domain.repository

interface ClearDatabaseRepository {
    suspend fun clearAllTablesData()
}
