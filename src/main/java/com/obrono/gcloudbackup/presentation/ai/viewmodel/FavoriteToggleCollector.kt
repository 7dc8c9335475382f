/*
 * Turns each state of a favorite or unfavorite request into a snackbar message on the person
 * detail screen. On Success it picks the message from the processed and failed counts. It sends
 * ShowSuccess only when nothing failed, otherwise ShowError. Then it leaves selection mode and
 * re-fetches the photos. On Error it shows the error's own message, or a fallback sized by the
 * requested ids. Any other state is ignored.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.usecase.userfiles.SetFavoriteResult

import kotlinx.coroutines.flow.FlowCollector

/**
 * isFavorite is the direction that was requested and picks "added" or "removed" wording. fileIds
 * is the requested list, used only to size the failure messages.
 */
internal class FavoriteToggleCollector(
    private val isFavorite: Boolean,
    private val viewModel: PersonDetailViewModel,
    private val fileIds: List<Long>
) : FlowCollector<RequestState<SetFavoriteResult>>
{
    override suspend fun emit(value: RequestState<SetFavoriteResult>) {
        when (value) {
            is RequestState.Success -> {
                val result = value.data
                val message =
                    if (result.failedCount == 0 && result.processedCount > 0) {
                        when {
                            !isFavorite && result.processedCount == 1 -> {
                                viewModel.context.getString(R.string.favorite_single_removed)
                            }

                            !isFavorite -> {
                                viewModel.context.getString(
                                    R.string.favorite_multiple_removed,
                                    result.processedCount
                                )
                            }

                            result.processedCount == 1 -> {
                                viewModel.context.getString(R.string.favorite_single_added)
                            }

                            else -> {
                                viewModel.context.getString(
                                    R.string.favorite_multiple_added,
                                    result.processedCount
                                )
                            }
                        }
                    } else if (result.processedCount > 0) {
                        viewModel.context.getString(
                            R.string.favorite_partial_failed,
                            result.processedCount,
                            result.processedCount + result.failedCount
                        )
                    } else {
                        // Nothing was processed, so the count comes from the request; four
                        // requested ids give the "multiple failed" text with 4.
                        if (fileIds.size == 1) {
                            viewModel.context.getString(R.string.favorite_single_failed)
                        } else {
                            viewModel.context.getString(
                                R.string.favorite_multiple_failed,
                                fileIds.size
                            )
                        }
                    }

                // This repeats the message condition so the event kind always matches the wording
                // chosen above.
                if (result.failedCount == 0 && result.processedCount > 0) {
                    viewModel._events.emit(PersonDetailEvent.ShowSuccess(message))
                } else {
                    viewModel._events.emit(PersonDetailEvent.ShowError(message))
                }

                // Selection is cleared and the list re-fetched only after a Success, whatever its
                // counts; an Error leaves both as they were.
                viewModel.exitSelectionMode()
                viewModel.refreshPersonPhotos()
            }

            is RequestState.Error -> {
                val errorMessage =
                    value.message
                        ?: if (fileIds.size == 1) {
                            viewModel.context.getString(R.string.favorite_single_failed)
                        } else {
                            viewModel.context.getString(
                                R.string.favorite_multiple_failed,
                                fileIds.size
                            )
                        }
                viewModel._events.emit(PersonDetailEvent.ShowError(errorMessage))
            }

            else -> {}
        }
    }
}
