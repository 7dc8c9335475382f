/*
 * Shows the restore menu: a fixed list of five data categories, each opening its own restore
 * screen, plus an optional error card and an ad banner that can appear only after a one-second
 * delay. RestoreScreen builds the Scaffold and the category list, then hands it to FileTypeList,
 * which renders a FileTypeItem card for each entry whose display flag is set. The category strings
 * act as shared keys: the click handler, the icon choice and getLocalizedDataType each match the
 * same five literals, so they must stay spelled alike. Timing logs under the "NavigationPerf" tag
 * mark each stage of composition.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import android.util.Log
import androidx.annotation.StringRes
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.EaseInCubic
import androidx.compose.animation.core.EaseOutCubic
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.ContactPage
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.LibraryMusic
import androidx.compose.material.icons.filled.Message
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.components.StyledBottomBanner
import com.obrono.gcloudbackup.application.AdsConfig
import com.obrono.gcloudbackup.presentation.components.BackTopAppBar
import com.obrono.gcloudbackup.presentation.navigation.Screen
import com.obrono.gcloudbackup.presentation.restore.model.FileType
import com.obrono.gcloudbackup.presentation.restore.model.RestoreItem
import com.obrono.gcloudbackup.ui.theme.ErrorRed
import com.obrono.gcloudbackup.util.AnalyticsHelper
import kotlin.math.log10
import kotlin.math.pow
import kotlinx.coroutines.delay

@Composable
fun RestoreScreen(
    @StringRes titleRes: Int,
    navController: NavController,
    items: List<RestoreItem>,
    isAccountExpired: Boolean,
    error: String?,
    onItemClick: (RestoreItem) -> Unit,
    onItemCheckedChange: (String, Boolean) -> Unit // Callback for checkbox state changes
) {
    // These logs run on every recomposition, not only the first, so one screen visit can log
    // several START/COMPLETE pairs with the current wall-clock time.
    Log.d("NavigationPerf", "\uD83C\uDFED [${System.currentTimeMillis()}] RestoreScreen COMPOSING - START")
    
    val context = LocalContext.current
    // Collected with lifecycle awareness, so the flow is only read while the screen is at least
    // started; its current value decides whether the banner may show at all.
    val shouldShowAds by AdsConfig.shouldShowAdsFlow.collectAsStateWithLifecycle()

    // Bottom bar is enabled only after a short delay
    var showBottomBar by remember { mutableStateOf(false) }
    
    Log.d("NavigationPerf", "\uD83D\uDCCA [${System.currentTimeMillis()}] RestoreScreen - About to launch analytics LaunchedEffect")
    // Keyed on Unit, so the screen-view event is logged once each time RestoreScreen enters
    // composition, not on recompositions.
    LaunchedEffect(Unit) {
        Log.d("NavigationPerf", "\uD83D\uDCC8 [${System.currentTimeMillis()}] RestoreScreen - Analytics LaunchedEffect EXECUTING")
        AnalyticsHelper.logScreenView(context, "Screen Restore")
        Log.d("NavigationPerf", "\u2705 [${System.currentTimeMillis()}] RestoreScreen - Analytics completed")
    }
    
    // A separate effect so the one-second wait does not hold back the analytics call. If the
    // screen leaves composition within that second, the coroutine is cancelled and showBottomBar
    // stays false.
    LaunchedEffect(Unit) {
        Log.d("NavigationPerf", "\u23F0 [${System.currentTimeMillis()}] RestoreScreen - Starting deferred bottom bar loading")
        delay(1000)
        Log.d("NavigationPerf", "\uD83D\uDD04 [${System.currentTimeMillis()}] RestoreScreen - Enabling bottom bar")
        showBottomBar = true
    }

    Log.d("NavigationPerf", "\uD83C\uDFD7\uFE0F [${System.currentTimeMillis()}] RestoreScreen - Creating Scaffold")
    // The Scaffold measures the bottom bar and passes its height in padding, so the list shrinks
    // while the banner is visible.
    Scaffold(
        topBar = {
            Log.d("NavigationPerf", "\uD83D\uDCF1 [${System.currentTimeMillis()}] RestoreScreen - Creating TopBar")
            BackTopAppBar(titleRes = titleRes, navController = navController)
        },
        bottomBar = {
            AnimatedVisibility(
                visible = showBottomBar && shouldShowAds,
                enter = slideInVertically(
                    initialOffsetY = { it },
                    animationSpec = tween(300, easing = EaseOutCubic)
                ) + fadeIn(tween(200, easing = FastOutSlowInEasing)),
                exit = slideOutVertically(
                    targetOffsetY = { it },
                    animationSpec = tween(250, easing = EaseInCubic)
                ) + fadeOut(tween(200, easing = FastOutSlowInEasing))
            ) {
                // Visible only when both the delay has passed and ads are enabled. For example, if
                // the ads flow turns false after two seconds, the banner plays its exit animation.
                // The offset lambdas return the full height, so the banner slides in from below
                // its final place and out the same way.
                StyledBottomBanner(modifier = Modifier.fillMaxWidth())
            }
        }
    ) { padding ->
        Log.d("NavigationPerf", "\uD83C\uDFA8 [${System.currentTimeMillis()}] RestoreScreen - Creating main content Box")
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
        ) {
            // Display the FileTypeList with static data types
            Log.d("NavigationPerf", "\uD83D\uDCCB [${System.currentTimeMillis()}] RestoreScreen - Creating FileTypeList")
            // The list is built again on each recomposition. Each type string must be unique,
            // because FileTypeList uses it as the lazy item key and repeated keys are rejected.
            // The true value is the display flag that FileTypeList checks.
            val fileTypes = listOf(
                FileType("Contacts", true, 0),
                FileType("Call Logs", true, 0),
                FileType("Messages", true, 0),
                FileType("Documents", true, 0),
                FileType("Music", true, 0)
            )

            // Always passes false for both account flags, so every listed category stays clickable
            // here whatever isAccountExpired the caller passed.
            FileTypeList(
                fileTypes = fileTypes,
                isAccountExpired = false,
                isAccountOutOfStorage = false,
                onFileTypeClick = { fileType ->
                    when (fileType.type) {
                        "Documents" -> {
                            AnalyticsHelper.logButtonClick(context, "Screen Restore - action - Documents")
                            // Each branch logs the click before navigating. The when has no else,
                            // so a type string not listed here is ignored when clicked.
                            navController.navigate(Screen.DocumentsRestore)
                        }
                        "Contacts" -> {
                            AnalyticsHelper.logButtonClick(context, "Screen Restore - action - Contact")
                            navController.navigate(Screen.ContactsRestore)
                        }
                        "Messages" -> {
                            AnalyticsHelper.logButtonClick(context, "Screen Restore - action - Messages")
                            navController.navigate(Screen.MessagesRestore)
                        }
                        "Music" -> {
                            AnalyticsHelper.logButtonClick(context, "Screen Restore - action - Music")
                            navController.navigate(Screen.MusicRestore)
                        }
                        "Call Logs" -> {
                            AnalyticsHelper.logButtonClick(context, "Screen Restore - action - Call log")
                            navController.navigate(Screen.CallLogsRestore)
                        }
                    }
                }
            )
            Log.d("NavigationPerf", "\u2705 [${System.currentTimeMillis()}] RestoreScreen - FileTypeList created, checking for errors")

            // Display error if present
            if (error != null) {
                // Declared after the list inside the same Box, so it is drawn on top of the list
                // and pinned to the bottom centre rather than pushing items aside.
                Card(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(16.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = ErrorRed.copy(alpha = 0.1f)
                    )
                ) {
                    Text(
                        text = error,
                        modifier = Modifier.padding(16.dp),
                        color = ErrorRed,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
        }
    }
    
    Log.d("NavigationPerf", "\uD83C\uDF89 [${System.currentTimeMillis()}] RestoreScreen - COMPOSITION COMPLETE!")
}

// UI Components
@Composable
@Stable
private fun LoadingAnimation() {
    // A 48 dp spinner centred in all the space its parent gives it, tinted with the theme's
    // primary colour.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(48.dp),
            color = MaterialTheme.colorScheme.primary
        )
    }
}

@Composable
@Stable
private fun FileTypeList(
    fileTypes: List<FileType>,
    isAccountExpired: Boolean,
    isAccountOutOfStorage: Boolean,
    onFileTypeClick: (FileType) -> Unit
) {
    // 16 dp around the content and 8 dp between rows.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Keys let Compose keep each row's state, such as its remembered press source, tied to its
        // category if the order changes.
        items(
            items = fileTypes,
            key = { it.type }
        ) { fileType ->
            if (fileType.display) {
                // Actions stay enabled only when the account is neither expired nor out of
                // storage; either flag alone disables every row.
                val actionsEnabled = !isAccountExpired && !isAccountOutOfStorage
                FileTypeItem(
                    fileType = fileType,
                    enabled = actionsEnabled, // Pass enabled state to the item
                    onClick = { onFileTypeClick(fileType) } // Pass the click to the lambda
                )
            }
        }
    }
}

@Composable
private fun FileTypeItem(fileType: FileType, enabled: Boolean, onClick: () -> Unit) {
    // Remembered so the same source outlives recompositions; it is shared by clickable, which
    // emits press events, and collectIsPressedAsState, which reads them.
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()

    // Pressing shrinks the card to 98% over 150 ms, and releasing animates back to full size. When
    // enabled is false, clickable handles no input, so the card never reports pressed and stays at
    // scale 1.
    val pressScale by animateFloatAsState(
        targetValue = if (pressed) 0.98f else 1f,
        animationSpec = tween(150),
        label = "pressScale"
    )

    // The scale is applied before clickable, so the card and its touch area shrink together during
    // a press.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .scale(pressScale)
            .clickable(
                interactionSource = interactionSource,
                indication = LocalIndication.current,
                enabled = enabled, // Use the enabled parameter
                onClick = {
                    onClick() // Call the lambda
                }
            ),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface
        ),
        elevation = CardDefaults.cardElevation(
            defaultElevation = 0.dp
        )
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A 40 dp tile with a faint primary-tinted background behind the icon.
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .background(
                        MaterialTheme.colorScheme.primary.copy(alpha = 0.1f),
                        RoundedCornerShape(12.dp)
                    ),
                contentAlignment = Alignment.Center
            ) {
                // The same five literals as in RestoreScreen; any other type falls back to the
                // documents icon rather than failing.
                val drawableId = when (fileType.type) {
                    "Documents" -> Icons.Default.Description
                    "Contacts" -> Icons.Default.ContactPage
                    "Messages" -> Icons.Default.Message
                    "Music" -> Icons.Default.LibraryMusic
                    "Call Logs" -> Icons.Default.Call
                    else -> Icons.Default.Description
                }

                // The localized name doubles as the accessibility description, so screen readers
                // announce the same text shown beside the icon.
                Icon(
                    imageVector = drawableId,
                    contentDescription = getLocalizedDataType(fileType.type),
                    tint = MaterialTheme.colorScheme.primary
                )
            }

            Spacer(modifier = Modifier.width(16.dp))

            // Weight 1f gives the text column all the row width left after the icon tile and
            // spacer.
            Column(
                modifier = Modifier.weight(1f)
            ) {
                Text(
                    text = getLocalizedDataType(fileType.type),
                    style = MaterialTheme.typography.titleMedium.copy(
                        fontWeight = FontWeight.SemiBold
                    ),
                    color = MaterialTheme.colorScheme.onSurface
                )
            }
        }
    }
}

// Helper function to get localized data type names

@Composable
private fun getLocalizedDataType(dataType: String): String {
    // Must be composable because stringResource reads resources from the current composition. An
    // unknown type is shown as its raw string.
    return when (dataType) {
        "Documents" -> stringResource(R.string.restore_data_type_documents)
        "Contacts" -> stringResource(R.string.restore_data_type_contacts)
        "Messages" -> stringResource(R.string.restore_data_type_messages)
        "Music" -> stringResource(R.string.restore_data_type_music)
        "Call Logs" -> stringResource(R.string.restore_data_type_call_logs)
        else -> dataType
    }
}

/**
 * Turns a byte count into a size with one decimal in 1024-based units.
 */
private fun formatFileSize(size: Long): String {
    // Zero and negative sizes return early, which also keeps log10 away from zero and negative
    // input.
    if (size <= 0) return "0 B"
    val units = arrayOf("B", "KB", "MB", "GB", "TB")
    // Picks the power of 1024 from the digit count. For example, 1536 gives
    // log10(1536)/log10(1024) ≈ 1.06, truncated to 1, so the result is 1536/1024 = "1.5 KB".
    // Meanwhile 1023 gives 0 and so "1023.0 B". The units array covers groups 0 to 4, so indexing
    // holds for sizes below 1024^5 bytes.
    val digitGroups = (log10(size.toDouble()) / log10(1024.0)).toInt()
    // String.format uses the default locale, so the decimal separator can be a comma on some
    // devices.
    return String.format("%.1f %s", size / 1024.0.pow(digitGroups), units[digitGroups])
}
