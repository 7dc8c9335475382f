/*
 * Draws a row with a checkbox and a "don't show again" label, writing each toggle into a
 * MutableState that the caller owns and passes in. Passing the same MutableState instance to
 * AppHibernationDialogButtonLabel links the two, so ticking the box changes that button's wording
 * on the next recomposition. This class keeps no state of its own: it only reads and writes the
 * holder's value. Each change is also logged at debug level.
 */
package com.obrono.gcloudbackup.presentation.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R
import timber.log.Timber

/**
 * Checkbox content component for AppHibernationDialog
 */
internal class AppHibernationDialogCheckboxContent(
    private val isCheckboxChecked: MutableState<Boolean>
) {
    
    /**
     * Declared as a ColumnScope extension, so it must be called from inside a column scope.
     */
    @Composable
    fun ColumnScope.Content() {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(0.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The checkbox is controlled: it shows whatever the state holds and changes only
            // through the callback. The callback is remembered once. It captures the holder rather
            // than its current value, so it stays correct as the value changes.
            Checkbox(
                checked = isCheckboxChecked.value,
                onCheckedChange = remember {
                    { checked: Boolean ->
                        isCheckboxChecked.value = checked
                        Timber.d("AppHibernationDialog: Checkbox state changed to: $checked")
                    }
                },
                colors = CheckboxDefaults.colors(
                    checkedColor = MaterialTheme.colorScheme.primary
                )
            )
            
            Spacer(modifier = Modifier.width(6.dp))
            
            // The label has no click handler, so tapping the text does not toggle the checkbox.
            Text(
                text = stringResource(R.string.app_hibernation_dont_show_again),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}
