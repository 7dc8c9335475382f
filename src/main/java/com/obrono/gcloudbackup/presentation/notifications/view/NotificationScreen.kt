package com.obrono.gcloudbackup.presentation.notifications.view

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.format.DateUtils
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.PullRefreshState
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.obrono.gcloudbackup.MainActivity
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.navigation.AppNavigationViewModel
import com.obrono.gcloudbackup.presentation.navigation.Screen
import com.obrono.gcloudbackup.presentation.notifications.model.DynamicOffer
import com.obrono.gcloudbackup.presentation.notifications.model.ExternalLinkType
import com.obrono.gcloudbackup.presentation.notifications.model.NotificationItem
import com.obrono.gcloudbackup.presentation.notifications.model.NotificationType
import com.obrono.gcloudbackup.presentation.notifications.model.NotificationUiState
import com.obrono.gcloudbackup.presentation.notifications.viewmodel.NotificationViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The notifications list, loaded page by page, with pull to refresh. onBack leaves for the store
 * tab of Home.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun NotificationScreen(
    navController: NavController,
    onBack: () -> Unit,
    viewModel: NotificationViewModel = hiltViewModel(),
    appNavigationViewModel: AppNavigationViewModel = hiltViewModel()
) {
    val uiState = viewModel.uiState.collectAsState()
    val listState = rememberLazyListState()
    val pullRefreshState = rememberPullRefreshState(
        refreshing = uiState.value.isRefreshing,
        onRefresh = { viewModel.resetAndLoadNotifications(isUserRefresh = true) }
    )
    val showBottomBar = remember { mutableStateOf(false) }
    NotificationScreenContent(
        viewModel = viewModel,
        listState = listState,
        navController = navController,
        pullRefreshState = pullRefreshState,
        uiState = uiState,
        context = LocalContext.current,
        coroutineScope = rememberCoroutineScope(),
        appNavigationViewModel = appNavigationViewModel,
        onNavigateToStore = onBack,
        showBottomBar = showBottomBar
    ).invoke()
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
internal fun NotificationBody(
    innerPadding: PaddingValues,
    pullRefreshState: PullRefreshState,
    uiState: State<NotificationUiState>,
    viewModel: NotificationViewModel,
    listState: LazyListState,
    navController: NavController,
    context: Context,
    coroutineScope: CoroutineScope,
    appNavigationViewModel: AppNavigationViewModel,
    onNavigateToStore: () -> Unit,
    showBottomBar: MutableState<Boolean>
) {
    val state = uiState.value
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)
            .pullRefresh(pullRefreshState)
    ) {
        if (state.isLoading) {
            CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
        } else {
            val itemContent = NotificationItemContent(
                items = state.notifications,
                navController = navController,
                context = context,
                coroutineScope = coroutineScope,
                appNavigationViewModel = appNavigationViewModel,
                onNavigateToStore = onNavigateToStore
            )
            LazyColumn(state = listState, modifier = Modifier.fillMaxSize()) {
                if (state.errorInfo != null && state.notifications.isEmpty()) {
                    item { NotificationErrorItem(viewModel, uiState) }
                } else {
                    items(count = state.notifications.size, key = { state.notifications[it].id }) { index ->
                        itemContent(this, index)
                    }
                }
            }
        }
        PullRefreshIndicator(
            refreshing = state.isRefreshing,
            state = pullRefreshState,
            modifier = Modifier.align(Alignment.TopCenter)
        )
    }
}

private fun isOfferExpired(offer: DynamicOffer?): Boolean =
    offer != null && offer.validityPeriod <= System.currentTimeMillis() / 1000

@Composable
internal fun NotificationCard(notification: NotificationItem, onClick: () -> Unit) {
    val colorScheme = MaterialTheme.colorScheme
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp)
            .clickable(onClick = onClick),
        colors = CardDefaults.cardColors(
            containerColor = if (notification.isRead) colorScheme.surface else colorScheme.secondaryContainer
        )
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = notification.title,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.weight(1f)
                )
                Text(
                    text = DateUtils.getRelativeTimeSpanString(notification.timestamp).toString(),
                    style = MaterialTheme.typography.labelSmall,
                    color = colorScheme.onSurfaceVariant
                )
            }
            Text(
                text = notification.message,
                style = MaterialTheme.typography.bodyMedium,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis
            )
            if (isOfferExpired(notification.dynamicOffer)) {
                Surface(color = colorScheme.error, shape = MaterialTheme.shapes.small, modifier = Modifier.padding(top = 8.dp)) {
                    Column { NotificationCardExpiredLabel(colorScheme) }
                }
            }
        }
    }
}

private fun openUrl(context: Context, url: String) {
    try {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (e: ActivityNotFoundException) {
        android.widget.Toast.makeText(
            context,
            context.getString(R.string.notification_details_could_not_open_link, url),
            android.widget.Toast.LENGTH_SHORT
        ).show()
    }
}

/**
 * Opens what a notification points at: an offer's details, a screen of the app, the store, or an
 * outside link.
 */
internal fun handleNotificationClick(
    notification: NotificationItem,
    navController: NavController,
    context: Context,
    coroutineScope: CoroutineScope,
    appNavigationViewModel: AppNavigationViewModel,
    onNavigateToStore: () -> Unit
) {
    if (notification.dynamicOffer != null) {
        NotificationSharedState.setSelectedNotification(notification)
        navController.navigate(Screen.NotificationDetailsScreen(notification.id))
        return
    }
    when (notification.notificationType) {
        NotificationType.OFFER, NotificationType.APP_STORE -> onNavigateToStore()
        NotificationType.INVITE -> navController.navigate(Screen.EarnFreeSpace)
        NotificationType.DEVICE_MANAGER -> navController.navigate(Screen.ManageDevicesScreen)
        NotificationType.STATS -> navController.navigate(Screen.UserStatisticsScreen)
        NotificationType.COLD_RESTORE -> navController.navigate(Screen.ArchiveRestore)
        NotificationType.BACKUP -> navController.navigate(Screen.Home) { launchSingleTop = true }
        NotificationType.AI_REPROCESSING -> {
            MainActivity.pendingBottomNavTab = "AI"
            navController.navigate(Screen.Home) { launchSingleTop = true }
        }
        NotificationType.FAMILY_PLAN -> coroutineScope.launch {
            appNavigationViewModel.refreshFamilyPlanStatus()
            val target = when {
                appNavigationViewModel.isFamilyPlanOwner() -> Screen.FamilyPlan
                appNavigationViewModel.isUserInFamilyPlan() -> Screen.FamilyPlanMember
                else -> Screen.FamilyPlanNonMember
            }
            navController.navigate(target)
        }
        NotificationType.EXTERNAL_LINK -> when (notification.externalLinkType) {
            ExternalLinkType.DATA_SELECTION -> navController.navigate(Screen.DataSelection(showBack = true))
            ExternalLinkType.STORE -> onNavigateToStore()
            ExternalLinkType.INVITATION -> navController.navigate(Screen.EarnFreeSpace)
            ExternalLinkType.FAVORITES -> {
                MainActivity.pendingHomeFilter = "Favorites"
                navController.navigate(Screen.Home) { launchSingleTop = true }
            }
            ExternalLinkType.HOME -> navController.navigate(Screen.Home) { launchSingleTop = true }
            ExternalLinkType.UNKNOWN -> notification.externalLink?.takeIf { it.isNotBlank() }?.let { openUrl(context, it) }
        }
    }
}

@Composable
internal fun NotificationDetailsTitle(notification: NotificationItem) {
    Text(text = notification.title, maxLines = 1, overflow = TextOverflow.Ellipsis)
}

@Composable
internal fun NotificationDetailsBackIcon(navController: NavController) {
    IconButton(onClick = { navController.popBackStack() }) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.cd_back))
    }
}

@Composable
internal fun RowScope.OfferButtonContent(isExpired: Boolean, context: Context, offer: DynamicOffer) {
    Text(
        text = if (isExpired) context.getString(R.string.notification_offer_has_expired) else offer.buttonText,
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.Bold
    )
}
