/*
 * Shows the notification most recently placed in NotificationSharedState and, when it carries a
 * dynamic offer, renders the offer's title, description, image, footer, an action button and a
 * countdown. NotificationDetailsScreen computes the remaining time once per composition from the
 * offer's validityPeriod, treated as epoch seconds, and passes the derived values down to
 * OfferContent and OfferExpirySection. A button click hands the offer's actionUrl to
 * handleActionUrl. That function turns known deep-link paths on the app's host into in-app
 * navigation and sends every other URL to an ACTION_VIEW intent. With no notification in shared
 * state, the screen pops itself off the back stack.
 */
package com.obrono.gcloudbackup.presentation.notifications.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccessTime
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.obrono.gcloudbackup.MainActivity
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.AdsConfig
import com.obrono.gcloudbackup.presentation.components.StyledBottomBanner
import com.obrono.gcloudbackup.presentation.home.components.GlideImageLoader
import com.obrono.gcloudbackup.presentation.navigation.Screen
import com.obrono.gcloudbackup.presentation.notifications.model.DynamicOffer
import com.obrono.gcloudbackup.presentation.notifications.model.NotificationItem
import com.obrono.gcloudbackup.util.AnalyticsHelper
import kotlinx.coroutines.delay

/**
 * Notification details screen showing a dynamic offer with an action button
 */

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NotificationDetailsScreen(
    navController: NavController,
    notificationId: String,
    onNavigateToStore: () -> Unit = {}
) {
    // Captured once here and shared by the analytics call, the no-offer text and the action
    // handler, so all of them use the same composition-local context.
    val context = LocalContext.current
    // Keyed on Unit, so the screen view is logged once each time the screen enters composition,
    // not on every recomposition.
    LaunchedEffect(Unit) { AnalyticsHelper.logScreenView(context, "Screen Notification Details") }
    // Plain Log calls in a composable body run again on every recomposition, so these lines can
    // repeat while the screen stays open.
    Log.d("NotificationDetailsScreen", "🎁 === NOTIFICATION DETAILS SCREEN OPENED ===")
    Log.d("NotificationDetailsScreen", "🎁 Notification ID: $notificationId")
    
    // Get notification from shared state
    val notification = NotificationSharedState.getSelectedNotification()
    
    // The notification is read from shared state on each composition; notificationId is only
    // logged and plays no part in choosing what is shown.
    if (notification != null) {
        Log.d("NotificationDetailsScreen", "🎁 Found notification in shared state")
        Log.d("NotificationDetailsScreen", "🎁 Shared notification ID: ${notification.id}")
        Log.d("NotificationDetailsScreen", "🎁 Has dynamic offer: ${notification.dynamicOffer != null}")
    } else {
        // Nothing is fetched on this path; the null case is resolved further down by popping the
        // back stack.
        Log.d("NotificationDetailsScreen", "🎁 No notification in shared state, would fetch from repository")
    }
    
    DisposableEffect(Unit) {
        onDispose {
        }
    }

    // Show the bottom banner after a short delay
    val shouldShowAds by AdsConfig.shouldShowAdsFlow.collectAsStateWithLifecycle()
    // Starts false so the banner is hidden on first frame; combined with shouldShowAds, both must
    // be true before StyledBottomBanner is composed.
    var showBottomBar by remember { mutableStateOf(false) }
    // Runs once per entry into composition: after 500 ms the flag flips and triggers a
    // recomposition that can add the bottom bar.
    LaunchedEffect(Unit) { delay(500); showBottomBar = true }

    // The remember and effect calls above come before this return, so they are called in the same
    // order on every composition whether or not a notification exists.
    if (notification == null) {
        Log.w("NotificationDetailsScreen", "🎁 No notification found, going back")
        // Navigation is a side effect, so it runs inside LaunchedEffect instead of directly during
        // composition; the early return then renders nothing for this frame.
        LaunchedEffect(Unit) {
            navController.popBackStack()
        }
        return
    }
    
    Log.d("NotificationDetailsScreen", "🎁 Displaying notification:")
    Log.d("NotificationDetailsScreen", "🎁   - Title: ${notification.title}")
    Log.d("NotificationDetailsScreen", "🎁   - Message: ${notification.message}")
    Log.d("NotificationDetailsScreen", "🎁   - Type: ${notification.notificationType}")
    
    // Logs offer fields only when an offer exists; a plain notification skips this block.
    notification.dynamicOffer?.let { offer ->
        Log.d("NotificationDetailsScreen", "🎁   - Offer Title: ${offer.offerTitle}")
        Log.d("NotificationDetailsScreen", "🎁   - Offer Button: ${offer.buttonText}")
        Log.d("NotificationDetailsScreen", "🎁   - Action URL: ${offer.actionUrl}")
        Log.d("NotificationDetailsScreen", "🎁   - Validity Period: ${offer.validityPeriod}")
        Log.d("NotificationDetailsScreen", "🎁   - Show Timer: ${offer.showCountDownTimer}")
    }
    
    // Calculate time remaining (with minute precision)
    val now = System.currentTimeMillis() / 1000
    // Without an offer the value falls back to 0, which makes remainingSeconds negative and
    // isExpired true, though that case never reaches OfferContent.
    val validityPeriod = notification.dynamicOffer?.validityPeriod ?: 0L
    // Example: a validityPeriod 5400 seconds ahead of now gives remainingSeconds 5400,
    // remainingMinutes 90, remainingHours 1 and isInMinutes false.
    val remainingSeconds = validityPeriod - now
    val isExpired = remainingSeconds <= 0
    // Total whole minutes, not minutes within the hour; integer division truncates, so 59 seconds
    // left gives 0 minutes while isExpired stays false.
    val remainingMinutes = if (remainingSeconds > 0) remainingSeconds / 60 else 0L
    val remainingHours = if (remainingSeconds > 0) remainingSeconds / 3600 else 0L
    // Also true for expired offers, since their hours are forced to 0; consumers check isExpired
    // first.
    val isInMinutes = remainingHours < 1
    
    // The top bar is rendered by NotificationDetailsTitle and NotificationDetailsBackIcon, with
    // the surface color scheme applied to container, icon and title.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    NotificationDetailsTitle(notification)
                },
                navigationIcon = {
                    NotificationDetailsBackIcon(navController)
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface,
                    navigationIconContentColor = MaterialTheme.colorScheme.onSurface,
                    titleContentColor = MaterialTheme.colorScheme.onSurface
                )
            )
        },
        bottomBar = {
            if (showBottomBar && shouldShowAds) {
                // Shown only after the 500 ms delay and while the ads flow reports true; if the
                // flow later turns false the banner is removed.
                StyledBottomBanner(modifier = Modifier.fillMaxWidth())
            }
        }
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues),
            contentAlignment = Alignment.TopStart
        ) {
            // Offer notifications get the full offer layout; any other notification gets a single
            // centered message.
            if (notification.dynamicOffer != null) {
                // Show dynamic offer UI
                OfferContent(
                    item = notification,
                    isExpired = isExpired,
                    isInMinutes = isInMinutes,
                    remainingMinutes = remainingMinutes,
                    remainingHours = remainingHours,
                    onActionClick = { actionUrl -> handleActionUrl(actionUrl, context, navController, onNavigateToStore) }
                )
            } else {
                // Fallback for regular notifications without offers
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    // Font size is derived as 1.2 times the theme's bodyLarge size, matching the
                    // scaling used throughout the offer layout.
                    Text(
                        text = context.getString(R.string.notification_details_no_offer),
                        style = MaterialTheme.typography.bodyLarge.copy(
                            fontSize = MaterialTheme.typography.bodyLarge.fontSize * 1.2f
                        ),
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
        }
    }
}

/**
 * Lays out one offer as a scrolling, centered column: title, description, image or placeholder,
 * optional footer, action button and expiry line, with fixed spacers between them.
 */
@Composable
private fun OfferContent(
    item: NotificationItem,
    isExpired: Boolean,
    isInMinutes: Boolean,
    remainingMinutes: Long,
    remainingHours: Long,
    onActionClick: (String) -> Unit
) {
    // Re-reads the offer from the item so the nullable property becomes a local non-null value;
    // without an offer nothing is drawn.
    val offer = item.dynamicOffer ?: return
    val context = LocalContext.current
    
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(modifier = Modifier.height(16.dp))
        
        // Offer title (not the notification title)
        Text(
            text = offer.offerTitle,
            style = MaterialTheme.typography.headlineLarge.copy(
                fontWeight = FontWeight.Bold,
                fontSize = 28.8.sp
            ),
            color = MaterialTheme.colorScheme.onSurface,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 16.dp)
        )
        
        // Offer description
        Text(
            text = offer.offerDescription,
            style = MaterialTheme.typography.bodyLarge.copy(
                fontSize = MaterialTheme.typography.bodyLarge.fontSize * 1.2f,
                lineHeight = 26.4.sp
            ),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 32.dp)
        )
        
        // Offer image (if available)
        if (!offer.offerImage.isNullOrEmpty()) {
            // offerImage is checked with isNullOrEmpty, so both null and empty strings fall back
            // to the tinted placeholder box below.
            GlideImageLoader(
                imageUrl = offer.offerImage,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(280.dp)
                    .clip(RoundedCornerShape(16.dp)),
                contentScale = ContentScale.Crop
            )
        } else {
            // Fallback icon
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(200.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(MaterialTheme.colorScheme.primaryContainer),
                contentAlignment = Alignment.Center
            ) {
                // The launcher foreground drawable serves as the placeholder, tinted with the
                // primary color inside a primaryContainer box.
                Icon(
                    painter = painterResource(id = R.drawable.ic_launcher_foreground),
                    contentDescription = context.getString(R.string.notification_details_offer_placeholder),
                    modifier = Modifier.size(80.dp),
                    tint = MaterialTheme.colorScheme.primary
                )
            }
        }
        
        Spacer(modifier = Modifier.height(32.dp))
        
        // Additional footer note if available
        if (offer.offerFooterNote.isNotEmpty()) {
            // Shown only when the footer text is non-empty; otherwise the column goes straight to
            // the spacers before the button.
            Text(
                text = offer.offerFooterNote,
                style = MaterialTheme.typography.bodyMedium.copy(
                    fontSize = MaterialTheme.typography.bodyMedium.fontSize * 1.2f
                ),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 32.dp)
            )
        }
        
        Spacer(modifier = Modifier.height(24.dp))
        
        // Action button with dynamic text
        val handleActionClick = remember(onActionClick, offer) {
            { onActionClick(offer.actionUrl) }
        }
        
        // The click lambda above is remembered with onActionClick and offer as keys, so a new
        // lambda is built whenever either changes; the button is disabled once expired, so an
        // expired offer never reaches handleActionUrl from here.
        Button(
            onClick = handleActionClick,
            enabled = !isExpired,
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp),
            shape = RoundedCornerShape(16.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = if (!isExpired) {
                    // Container and content colors mirror the enabled state: primary/onPrimary
                    // while active, surfaceVariant/onSurfaceVariant once expired.
                    MaterialTheme.colorScheme.primary
                } else {
                    MaterialTheme.colorScheme.surfaceVariant
                },
                contentColor = if (!isExpired) {
                    MaterialTheme.colorScheme.onPrimary
                } else {
                    MaterialTheme.colorScheme.onSurfaceVariant
                }
            )
        ) {
            OfferButtonContent(isExpired, context, offer)
        }
        
        Spacer(modifier = Modifier.height(24.dp))
        
        // Time remaining info with minute precision
        OfferExpirySection(isExpired, isInMinutes, remainingMinutes, remainingHours, context)
        
        Spacer(modifier = Modifier.height(32.dp))
    }
}

/**
 * Turns the precomputed remaining time into one localized expiry sentence plus a clock icon, both
 * colored by urgency.
 */
@Composable
private fun OfferExpirySection(
    isExpired: Boolean,
    isInMinutes: Boolean,
    remainingMinutes: Long,
    remainingHours: Long,
    context: Context
) {
    // Time remaining info with minute precision
    val minutesLeft = (remainingMinutes % 60).toInt()
    // First match wins. Examples: 45 minutes left gives the minutes string with 45; 90 minutes
    // gives hours 1 and minutes 30; 120 minutes gives minutesLeft 0 and so the hours-only string
    // with 2; under one minute falls through to the expires-soon string.
    val expiryText = when {
        isExpired -> stringResource(R.string.notification_offer_has_expired)
        isInMinutes && remainingMinutes > 0 -> stringResource(R.string.notification_offer_expires_in_minutes, remainingMinutes.toInt())
        // minutesLeft is remainingMinutes modulo 60, so it is the leftover within the current
        // hour, e.g. 90 becomes 30.
        !isInMinutes && remainingHours > 0 && minutesLeft > 0 -> stringResource(R.string.notification_offer_expires_in_hours_minutes, remainingHours.toInt(), minutesLeft)
        !isInMinutes && remainingHours > 0 -> stringResource(R.string.notification_offer_expires_in_hours, remainingHours.toInt())
        else -> stringResource(R.string.notification_offer_expires_soon)
    }
    
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center
    ) {
        Icon(
            Icons.Filled.AccessTime,
            contentDescription = "Time",
            modifier = Modifier.size(20.dp),
            tint = when {
                // Urgency colors: error when expired or at most 10 minutes left, tertiary for the
                // remaining minute-range values, primary once an hour or more is left.
                isExpired -> MaterialTheme.colorScheme.error
                isInMinutes && remainingMinutes <= 10 -> MaterialTheme.colorScheme.error
                isInMinutes && remainingMinutes <= 60 -> MaterialTheme.colorScheme.tertiary
                else -> MaterialTheme.colorScheme.primary
            }
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = expiryText,
            style = MaterialTheme.typography.bodyMedium.copy(
                fontWeight = FontWeight.Medium,
                fontSize = MaterialTheme.typography.bodyMedium.fontSize * 1.2f
            ),
            color = when {
                // Uses the same urgency rule as the icon tint so icon and text always share a
                // color.
                isExpired -> MaterialTheme.colorScheme.error
                isInMinutes && remainingMinutes <= 10 -> MaterialTheme.colorScheme.error
                isInMinutes && remainingMinutes <= 60 -> MaterialTheme.colorScheme.tertiary
                else -> MaterialTheme.colorScheme.primary
            },
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Receives the offer's actionUrl from the button and decides between in-app navigation, the store
 * callback and an external ACTION_VIEW intent.
 */
private fun handleActionUrl(actionUrl: String, context: Context, navController: NavController, onNavigateToStore: () -> Unit) {
    Log.d("NotificationDetailsScreen", "🎁 === ACTION BUTTON CLICKED ===")
    Log.d("NotificationDetailsScreen", "🎁 Action URL: $actionUrl")
    
    // An empty URL is only logged; the user gets no toast and nothing happens.
    if (actionUrl.isEmpty()) {
        Log.w("NotificationDetailsScreen", "🎁 Action URL is empty")
        return
    }
    
    // Parsing, navigation and activity launches all sit inside this try, so a launch failure such
    // as no matching activity ends in the toast below.
    try {
        val uri = Uri.parse(actionUrl)
        
        // Handle the app's own deep links
        if (uri.host?.contains("app-links.example") == true) {
            
            // The host test uses contains, so any host whose name includes the app-links host
            // string, subdomains included, is handled in-app.
            Log.d("NotificationDetailsScreen", "🎁 GCloud deep link detected, handling in-app navigation")
            
            // Paths must match exactly; a variant such as a trailing slash falls to the else
            // branch and is opened as an intent.
            when (uri.path) {
                "/open-app" -> {
                    Log.d("NotificationDetailsScreen", "🎁 Navigating to Home screen")
                    // launchSingleTop keeps a second Home destination from being stacked on top of
                    // an existing one at the top of the stack.
                    navController.navigate(Screen.Home) {
                        launchSingleTop = true
                    }
                }
                "/open-invitation" -> {
                    Log.d("NotificationDetailsScreen", "🎁 Navigating to Earn Free Space screen")
                    navController.navigate(Screen.EarnFreeSpace) {
                        launchSingleTop = true
                    }
                }
                "/open-store" -> {
                    Log.d("NotificationDetailsScreen", "🎁 Navigating to Store screen")
                    // Store navigation is delegated to the caller's callback, whose default is a
                    // no-op.
                    onNavigateToStore()
                }
                "/open-fav" -> {
                    // The Favorites filter is written to MainActivity.pendingHomeFilter before
                    // navigating, so it is already set when the Home destination is reached.
                    Log.d("NotificationDetailsScreen", "🎁 Navigating to Home screen with Favorites filter")
                    // Set pending filter for Favorites and navigate to Home screen
                    MainActivity.pendingHomeFilter = "Favorites"
                    navController.navigate(Screen.Home) {
                        launchSingleTop = true
                    }
                }
                "/data-selections" -> {
                    Log.d("NotificationDetailsScreen", "🎁 Navigating to Data Selection screen")
                    // DataSelection is constructed with its default arguments.
                    navController.navigate(Screen.DataSelection()) {
                        launchSingleTop = true
                    }
                }
                "/manage-devices" -> {
                    Log.d("NotificationDetailsScreen", "🎁 Navigating to Manage Devices screen")
                    navController.navigate(Screen.ManageDevicesScreen) {
                        launchSingleTop = true
                    }
                }
                else -> {
                    // Fallback: try to open any other deep link
                    Log.d("NotificationDetailsScreen", "🎁 Unknown deep link path: ${uri.path}")
                    // Unknown paths on the app's host are handed to the system as a VIEW intent on
                    // the same URI.
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    context.startActivity(intent)
                }
            }
        } else {
            // Handle external URLs (let the browser decide)
            Log.d("NotificationDetailsScreen", "🎁 External URL detected, opening in browser")
            // Any non-matching host, or a URI with no host, goes to whichever activity handles
            // ACTION_VIEW for it.
            val intent = Intent(Intent.ACTION_VIEW, uri)
            context.startActivity(intent)
            Log.d("NotificationDetailsScreen", "🎁 Browser launched successfully")
        }
        
    } catch (e: Exception) {
        Log.e("NotificationDetailsScreen", "🎁 Failed to open URL", e)
        // The failing URL is formatted into the localized toast message so the user can see which
        // link could not be opened.
        Toast.makeText(context, context.getString(R.string.notification_details_could_not_open_link, actionUrl), Toast.LENGTH_SHORT).show()
    }
}
