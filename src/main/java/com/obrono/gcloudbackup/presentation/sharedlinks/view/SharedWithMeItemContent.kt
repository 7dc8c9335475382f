package com.obrono.gcloudbackup.presentation.sharedlinks.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.obrono.gcloudbackup.data.local.entity.OpenedSharedItemEntity
import com.obrono.gcloudbackup.domain.model.SharedItemType
import com.obrono.gcloudbackup.presentation.navigation.Screen

class SharedWithMeItemContent(
    private val items: List<OpenedSharedItemEntity>,
    private val navController: NavController
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Index must be within items, or the lookup throws. The click handler captures this item,
        // so it navigates with the token of the row as composed.
        val item = items[index]
        OpenedSharedItemCard(
            item = item,
            onItemClick = {
                if (item.type == SharedItemType.ALBUM.value) {
                    navController.navigate(
                        Screen.AlbumDetails(shareToken = item.shareToken)
                    )
                } else {
                    navController.navigate(
                        Screen.SharedLinkByToken(item.shareToken)
                    )
                }
            }
        )
    }
}
