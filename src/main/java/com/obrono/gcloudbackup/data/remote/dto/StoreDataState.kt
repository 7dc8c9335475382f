/*
 * Models store loading as Loading, as an Error carrying a message, or as Ready with monthly and
 * yearly product lists.
 */
package com.obrono.gcloudbackup.data.remote.dto

sealed class StoreDataState {
    object Loading : StoreDataState()
    data class Error(val message: String) : StoreDataState()
    data class Ready(
        val monthlyProducts: List<CompleteProduct>,
        val yearlyProducts: List<CompleteProduct>
    ) : StoreDataState()
}
