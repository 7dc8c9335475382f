package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.model.ai.GroupedFacesResult
import com.obrono.gcloudbackup.domain.model.ai.Person
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import timber.log.Timber

/** Collects the grouped-face count for [person] before deleting it. When the group has other
 *  photos (total count minus the face itself), the grouped delete dialog is shown with that
 *  count; when the count is 0 or the request fails, the standard delete confirmation is shown
 *  instead. */
internal class PrepareGroupedDeleteDialogCollector(
    private val person: Person,
    private val model: PeopleViewModel
) : FlowCollector<RequestState<GroupedFacesResult>> {

    override suspend fun emit(state: RequestState<GroupedFacesResult>) {
        // Any state other than Success or Error leaves the UI state unchanged.
        when (state) {
            is RequestState.Success -> {
                // totalCount includes the face itself, so subtracting 1 leaves only the other
                // photos in the group. For example, 5 gives 4, and 0 would give -1, which is
                // clamped to 0.
                val count = (state.data.totalCount - 1).coerceAtLeast(0)
                // With no other photos, a grouped dialog has nothing to report, so the standard
                // confirmation is used.
                if (count == 0) {
                    Timber.tag("PeopleVM").w(
                        "prepareGroupedDeleteDialog: total_count=${state.data.totalCount} " +
                            "for grouped face id=${person.id}; falling back to standard dialog"
                    )
                    // Every terminal outcome clears isPreparingGroupedDelete so the preparing
                    // state cannot linger.
                    model._uiState.update {
                        it.copy(showStandardDeleteDialog = true, isPreparingGroupedDelete = false)
                    }
                } else {
                    model._uiState.update {
                        it.copy(
                            isPreparingGroupedDelete = false,
                            groupedDeleteDialog = GroupedDeleteDialogData(
                                personId = person.id,
                                personName = person.name,
                                mergedCount = count
                            )
                        )
                    }
                }
            }
            is RequestState.Error -> {
                Timber.tag("PeopleVM").w(
                    "prepareGroupedDeleteDialog: count fetch failed (${state.message}); " +
                        "falling back to standard dialog"
                )
                model._uiState.update {
                    it.copy(showStandardDeleteDialog = true, isPreparingGroupedDelete = false)
                }
            }
            else -> {}
        }
    }
}
