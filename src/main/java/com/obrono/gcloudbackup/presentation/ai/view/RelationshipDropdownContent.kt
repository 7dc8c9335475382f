/*
 * Fills a dropdown menu column with one item per Relationship entry, in declaration order, and
 * marks the selected entry with an icon in the accent color. Picking an item passes it to the
 * callback and then closes the menu by setting the shared expanded state to false.
 */
package com.obrono.gcloudbackup.presentation.ai.view

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.obrono.gcloudbackup.domain.model.ai.Relationship

@Composable
internal fun ColumnScope.RelationshipDropdownContent(
    onRelationshipSelected: (Relationship) -> Unit,
    selectedRelationship: Relationship,
    expandedDelegate: MutableState<Boolean>,
    accentColor: Long
) {
    Relationship.entries.forEach { relationship ->
        val label: @Composable () -> Unit = { RelationshipItemText(relationship = relationship) }
        // The click lambda is remembered per callback and relationship, so recompositions reuse it
        // until either one changes.
        val onClick = remember(onRelationshipSelected, relationship) {
            {
                onRelationshipSelected(relationship)
                expandedDelegate.value = false
            }
        }
        // Only the currently selected relationship shows the check icon
        val leadingIcon: (@Composable () -> Unit)? = if (relationship == selectedRelationship) {
            { RelationshipCheckIcon(accentColor) }
        } else {
            null
        }
        DropdownMenuItem(
            text = label,
            onClick = onClick,
            leadingIcon = leadingIcon
        )
    }
}
