/*
 * Renders one day's subheader in the photo grid, along with whether all or any of that day's
 * photos are selected, and passes a toggle bound to this year and day. Each selection state comes
 * from the matching passed-in function, else from the view model, else false.
 */
package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel
import com.obrono.gcloudbackup.presentation.home.viewmodel.PhotoDateGroup

/** LazyGrid slot for [DaySubheader]. */
internal class DaySubheaderItem(
    private val dateGroup: PhotoDateGroup,
    private val year: String,
    private val isMultiSelectMode: Boolean,
    private val areAllPhotosInDateGroupSelected: ((String, String) -> Boolean)?,
    private val viewModel: HomeTabViewModel?,
    private val areAnyPhotosInDateGroupSelected: ((String, String) -> Boolean)?,
    private val onDateGroupToggle: (String, String, Boolean) -> Unit
) {
    @Composable
    operator fun invoke(item: LazyGridItemScope) {
        // A non-null callback always wins, even when it returns false. The view model is asked
        // only when the callback itself is null.
        val allSelected = areAllPhotosInDateGroupSelected?.invoke(year, dateGroup.dateString)
            ?: viewModel?.areAllPhotosSelectedInDateGroup(year, dateGroup.dateString)
            ?: false
        val anySelected = areAnyPhotosInDateGroupSelected?.invoke(year, dateGroup.dateString)
            ?: viewModel?.areAnyPhotosSelectedInDateGroup(year, dateGroup.dateString)
            ?: false
        // The toggle lambda is remembered on the callback, year and date group, so DaySubheader
        // receives the same instance across recompositions until one of those changes.
        DaySubheader(
            dateString = dateGroup.dateString,
            date = dateGroup.date,
            year = year,
            isMultiSelectMode = isMultiSelectMode,
            areAllPhotosInDateGroupSelected = allSelected,
            areAnyPhotosInDateGroupSelected = anySelected,
            onDateGroupToggle = remember(onDateGroupToggle, year, dateGroup) {
                { allSelected -> onDateGroupToggle(year, dateGroup.dateString, allSelected) }
            }
        )
    }
}
