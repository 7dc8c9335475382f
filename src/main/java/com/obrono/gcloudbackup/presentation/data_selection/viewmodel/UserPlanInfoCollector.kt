/*
 * Parses each emitted user JSON string and writes its storage capacity, plan name and a free-plan
 * flag into the view model's UI state, then asks the view model to recompute the selected and
 * backed-up sizes. Empty or malformed JSON only marks the plan as Free and leaves userPlanSize and
 * both sizes untouched.
 */
package com.obrono.gcloudbackup.presentation.data_selection.viewmodel

import com.obrono.gcloudbackup.data.remote.dto.FullUserInfoResponse
import com.google.gson.JsonSyntaxException
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import timber.log.Timber

class UserPlanInfoCollector(
    private val viewModel: DataSelectionViewModel
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        val userDataJson = value
        if (userDataJson.isNotEmpty()) {
            try {
                val user = viewModel.gson.fromJson(
                    userDataJson,
                    FullUserInfoResponse.Data.User::class.java
                )
                // A missing capacity is stored as 0.
                val rawStorage = user.totalCapacity ?: 0L
                val totalStorage = rawStorage
                val planName = user.plan?.planName ?: "Free"
                // A plan counts as free if its id is 1 or its name equals Free in any case. A
                // missing plan defaults its name to Free, so it counts as free.
                val isFree = user.plan?.planId == 1 ||
                        planName.equals("Free", ignoreCase = true)

                viewModel._uiState.update { state ->
                    state.copy(
                        userPlanSize = totalStorage,
                        isFreePlan = isFree,
                        planType = planName
                    )
                }
                viewModel.calculateTotalSelectedSize()
                viewModel.calculateBackedUpDataSize()
            } catch (e: JsonSyntaxException) {
                Timber.e(e, "Error parsing user data JSON")
                viewModel._uiState.update { it.copy(isFreePlan = true, planType = "Free") }
            }
        } else {
            viewModel._uiState.update { it.copy(isFreePlan = true, planType = "Free") }
        }
    }
}
