/*
 * Packs the network flag first and the charging flag second into one pair.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

class ConstraintPairCombiner {
    suspend fun combine(isNetworkConnected: Boolean, isCharging: Boolean): Pair<Boolean, Boolean> =
        Pair(isNetworkConnected, isCharging)
}
