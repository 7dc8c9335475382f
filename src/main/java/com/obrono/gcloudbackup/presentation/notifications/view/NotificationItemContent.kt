/*
 * Renders one row of a lazy notification list. invoke takes the item at the given index and shows
 * it as a NotificationCard. A click on the card passes that item to handleNotificationClick,
 * together with the navigation controller, context, coroutine scope, navigation view model and
 * store callback held by this class.
 */
package com.obrono.gcloudbackup.presentation.notifications.view

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.obrono.gcloudbackup.presentation.navigation.AppNavigationViewModel
import com.obrono.gcloudbackup.presentation.notifications.model.NotificationItem
import kotlinx.coroutines.CoroutineScope

internal class NotificationItemContent(
    private val items: List<NotificationItem>,
    private val navController: NavController,
    private val context: Context,
    private val coroutineScope: CoroutineScope,
    private val appNavigationViewModel: AppNavigationViewModel,
    private val onNavigateToStore: () -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie in 0 until items.size, otherwise List.get throws
        // IndexOutOfBoundsException.
        val item = items[index]
        // onClick closes over the item read during this composition, so a click acts on the
        // notification this card displays.
        NotificationCard(
            notification = item,
            onClick = {
                handleNotificationClick(
                    notification = item,
                    navController = navController,
                    context = context,
                    coroutineScope = coroutineScope,
                    appNavigationViewModel = appNavigationViewModel,
                    onNavigateToStore = onNavigateToStore
                )
            }
        )
    }
}
