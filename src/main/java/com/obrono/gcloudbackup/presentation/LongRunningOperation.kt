/*
 * Names three long-running operation kinds that OperationProgress pairs with item counts.
 */
package com.obrono.gcloudbackup.presentation

enum class LongRunningOperation {
    DOWNLOAD,
    RESTORE,
    DELETE
}
