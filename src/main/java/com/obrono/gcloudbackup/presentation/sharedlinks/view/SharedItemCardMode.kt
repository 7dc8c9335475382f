/*
 * Holds what a shared-item card shows: either a domain SharedItem or a locally stored opened-item
 * entity.
 */
package com.obrono.gcloudbackup.presentation.sharedlinks.view

import com.obrono.gcloudbackup.data.local.entity.OpenedSharedItemEntity
import com.obrono.gcloudbackup.domain.model.SharedItem

/**
 * Sealed, so a when over both subclasses needs no else branch.
 */
sealed class SharedItemCardMode{
    data class OwnedItem(val item: SharedItem): SharedItemCardMode()
    data class OpenedItem(val item: OpenedSharedItemEntity): SharedItemCardMode()
}
