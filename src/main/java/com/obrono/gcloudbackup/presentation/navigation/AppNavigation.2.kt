package com.obrono.gcloudbackup.presentation.navigation

import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.navigation.NavHostController
import com.obrono.gcloudbackup.MainActivity
import com.obrono.gcloudbackup.presentation.navigation.viewmodel.DeepLinkViewModel
import com.obrono.gcloudbackup.util.LogHelper
import com.obrono.gcloudbackup.util.NygmaIntegration
import timber.log.Timber

/**
 * Returns true when the host is the app's own domain or one of its subdomains
 */
private fun isAppHost(host: String): Boolean {
    // Hosts compare case-insensitively, so "CloudVault.Example" matches too. The leading dot in
    // the suffix check means "a.cloudvault.example" counts as the app's host while
    // "xcloudvault.example" does not.
    val normalized = host.lowercase()
    return normalized == "cloudvault.example" || normalized.endsWith(".cloudvault.example")
}

/**
 * Helper function to handle deep link navigation using NavController
 */
private suspend fun handleDeepLinkNavigation(
    navController: NavHostController,
    deepLink: String,
    logHelper: LogHelper,
    deepLinkViewModel: DeepLinkViewModel,
    appNavigationViewModel: AppNavigationViewModel
) {
    // Access the authRepository from the ViewModel
    val authRepository = appNavigationViewModel.authRepository
    Log.d("AppNavigation", "🔗 === handleDeepLinkNavigation START ===")
    Log.d("AppNavigation", "🔗 Deep link: $deepLink")
    
    try {
        // Uri.parse does not validate its input, so host and path may come back null. Malformed
        // links are therefore routed through the null and fallback cases rather than failing here.
        val uri = Uri.parse(deepLink)
        val host = uri.host
        val path = uri.path
        
        Log.d("AppNavigation", "🔗 Parsed URI host: $host")
        Log.d("AppNavigation", "🔗 Parsed URI path: $path")
        
        // Check if this is an external URL
        if (host != null && !isAppHost(host)) {
            // Only a non-null host outside the app's domain leaves the app. A URI with no host
            // skips this branch and is routed by its path below.
            Log.i("AppNavigation", "🌐 External URL detected, opening in browser: $deepLink")
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(deepLink))
                navController.context.startActivity(intent)
                Log.i("AppNavigation", "✅ External URL opened in browser")
            } catch (e: Exception) {
                Log.e("AppNavigation", "❌ Failed to open external URL", e)
            }
            // Returns from the whole function, so neither in-app routing, the delayed destination
            // log nor the END log runs for external URLs.
            return
        }
        
        // Get current destination for debugging
        val currentDestination = navController.currentDestination
        Log.d("AppNavigation", "🔗 Current destination: ${currentDestination?.route}")
        Log.d("AppNavigation", "🔗 NavController graph: ${navController.graph.startDestinationRoute}")
        
        // Matches the exact decoded path only, not the query string. "/open-app/" with a trailing
        // slash does not match and ends in the unknown-path fallback to Home.
        when (path) {
            "/open-app" -> {
                Log.i("AppNavigation", "🎯 Navigating to Home screen")
                try {
                    // launchSingleTop keeps a second copy of the destination from being pushed
                    // when it is already on top of the back stack.
                    navController.navigate(Screen.Home) {
                        launchSingleTop = true
                    }
                    Log.i("AppNavigation", "✅ Home navigation completed")
                } catch (e: Exception) {
                    Log.e("AppNavigation", "❌ Home navigation failed", e)
                }
            }
            
            "/data-selections" -> {
                Log.i("AppNavigation", "🎯 Navigating to Data Selection screen")
                try {
                    Timber.d("🔍 NAVIGATION DEBUG: DeepLink -> DataSelection (showBack=true)")
                    Timber.d("🔍 DEEPLINK PATH: $path")
                    // Logs the first 10 frames of the current call stack to show which caller
                    // triggered this route.
                    Timber.d("🔍 STACK TRACE: ${Thread.currentThread().stackTrace.take(10).joinToString("\n") { "  at $it" }}")
                    
                    navController.navigate(Screen.DataSelection(
                        true
                    )) {
                        launchSingleTop = true
                    }
                    Log.i("AppNavigation", "✅ Data Selection navigation completed")
                } catch (e: Exception) {
                    Log.e("AppNavigation", "❌ Data Selection navigation failed", e)
                }
            }
            
            "/notification-details" -> {
                Log.i("AppNavigation", "🎯 Navigating to Notification Details screen")
                Log.i("AppNavigation", "🎁 === OFFER NOTIFICATION NAVIGATION ===")
                try {
                    // Extract notification ID from query parameters or stored notification data
                    val notificationId = uri.getQueryParameter("id") 
                        ?: MainActivity.getLastNotificationId()
                        ?: "0"
                    
                    Log.i("AppNavigation", "🎁 Notification ID from deep link: $notificationId")
                    
                    // Log the current destination before navigating
                    val currentDestination = navController.currentDestination
                    Log.i("AppNavigation", "🎁 Current navigation graph: ${currentDestination?.route}")
                    
                    Log.i("AppNavigation", "🎁 Navigating to NotificationDetailsScreen")
                    navController.navigate(Screen.NotificationDetailsScreen(
                        notificationId = notificationId
                    )) {
                        launchSingleTop = true
                    }
                    Log.i("AppNavigation", "✅ Notification Details navigation completed")
                    Log.i("AppNavigation", "🎁 User should now see the offer details screen")
                } catch (e: Exception) {
                    Log.e("AppNavigation", "❌ Notification Details navigation failed", e)
                }
            }
            
            "/backup-schedule" -> {
                Log.i("AppNavigation", "🎯 Navigating to Backup Schedule screen")
                try {
                    navController.navigate(Screen.BackupScheduleScreen) {
                        launchSingleTop = true
                    }
                    Log.i("AppNavigation", "✅ Backup Schedule navigation completed")
                } catch (e: Exception) {
                    Log.e("AppNavigation", "❌ Backup Schedule navigation failed", e)
                }
            }
            
            "/manage-devices" -> {
                Log.i("AppNavigation", "🎯 Navigating to Manage Devices screen")
                try {
                    navController.navigate(Screen.ManageDevicesScreen) {
                        launchSingleTop = true
                    }
                    Log.i("AppNavigation", "✅ Manage Devices navigation completed")
                } catch (e: Exception) {
                    Log.e("AppNavigation", "❌ Manage Devices navigation failed", e)
                }
            }
            
            "/open-store" -> {
                Log.i("AppNavigation", "🎯 Navigating to Store screen via Home")
                try {
                    // The pending tab is set before navigating so Home can pick it up when shown.
                    // If navigate throws, the value is not cleared here.
                    MainActivity.setPendingBottomNavTab("Store")
                    navController.navigate(Screen.Home) {
                        launchSingleTop = true
                    }
                    Log.i("AppNavigation", "✅ Store navigation completed")
                } catch (e: Exception) {
                    Log.e("AppNavigation", "❌ Store navigation failed", e)
                }
            }
            
            "/open-ai" -> {
                Log.i("AppNavigation", "🎯 Navigating to AI tab via deep link")
                try {
                    MainActivity.setPendingBottomNavTab("AI")
                    navController.navigate(Screen.Home) {
                        launchSingleTop = true
                    }
                    Log.i("AppNavigation", "✅ AI tab navigation completed")
                } catch (e: Exception) {
                    Log.e("AppNavigation", "❌ AI tab navigation failed", e)
                }
            }
            
            "/open-album" -> {
                Log.i("AppNavigation", "🎯 Navigating to Albums tab")
                try {
                    MainActivity.setPendingBottomNavTab("Albums")
                    navController.navigate(Screen.Home) {
                        launchSingleTop = true
                    }
                    Log.i("AppNavigation", "✅ Albums tab navigation queued")
                } catch (e: Exception) {
                    Log.e("AppNavigation", "❌ Albums tab navigation failed", e)
                }
            }
            
            "/open-fav" -> {
                Log.i("AppNavigation", "🎯 Navigating to Home screen with Favorites filter")
                try {
                    // Same pattern as the tab links, but this sets a pending Home filter rather
                    // than a tab.
                    MainActivity.setPendingHomeFilter("Favorites")
                    navController.navigate(Screen.Home) {
                        launchSingleTop = true
                    }
                    Log.i("AppNavigation", "✅ Home with Favorites filter navigation completed")
                } catch (e: Exception) {
                    Log.e("AppNavigation", "❌ Home with Favorites filter navigation failed", e)
                }
            }
            
            "/open-invitation" -> {
                Log.i("AppNavigation", "🎯 Navigating to Earn Free Space screen")
                try {
                    navController.navigate(Screen.EarnFreeSpace) {
                        launchSingleTop = true
                    }
                    Log.i("AppNavigation", "✅ Earn Free Space navigation completed")
                } catch (e: Exception) {
                    Log.e("AppNavigation", "❌ Earn Free Space navigation failed", e)
                }
            }
            
            "/open-family-plan" -> {
                Log.i("AppNavigation", "🎯 Navigating to Family Plan screen via deep link")
                try {
                    // Get cached values for comparison
                    val hasFamilyPlanCached = appNavigationViewModel.isUserInFamilyPlan()
                    val isOwnerCached = appNavigationViewModel.isFamilyPlanOwner()
                    Log.d("AppNavigation", "📦 Cached values: hasFamilyPlan=$hasFamilyPlanCached, isOwner=$isOwnerCached")
                    
                    // Refresh family plan status from server to ensure we have latest data
                    Log.d("AppNavigation", "🔄 Refreshing family plan status from server...")
                    // This is the suspending call that requires the function to be suspend. When
                    // it returns false, the values read afterwards are whatever the ViewModel
                    // still holds.
                    val refreshSuccess = appNavigationViewModel.refreshFamilyPlanStatus()
                    if (!refreshSuccess) {
                        Log.w("AppNavigation", "⚠️ Failed to refresh family plan status, using cached values")
                    }
                    
                    // Now get the freshly updated values
                    val hasFamilyPlan = appNavigationViewModel.isUserInFamilyPlan()
                    val isOwner = appNavigationViewModel.isFamilyPlanOwner()
                    Log.i("AppNavigation", "👨‍👩‍👧‍👦 User role after refresh: hasFamilyPlan=$hasFamilyPlan, isOwner=$isOwner")
                    
                    // Check if values changed after refresh
                    if (hasFamilyPlanCached != hasFamilyPlan || isOwnerCached != isOwner) {
                        Log.i("AppNavigation", "🔄 Family plan status CHANGED after refresh!")
                        Log.i("AppNavigation", "   Before: hasFamilyPlan=$hasFamilyPlanCached, isOwner=$isOwnerCached")
                        Log.i("AppNavigation", "   After:  hasFamilyPlan=$hasFamilyPlan, isOwner=$isOwner")
                    }
                    
                    // Navigate directly to the correct Family Plan screen based on role
                    val targetScreen = when {
                        isOwner -> {
                            Log.i("AppNavigation", "👑 Navigating to Family Plan Owner screen")
                            Screen.FamilyPlan
                        }
                        hasFamilyPlan -> {
                            Log.i("AppNavigation", "👥 Navigating to Family Plan Member screen")
                            Screen.FamilyPlanMember
                        }
                        else -> {
                            Log.i("AppNavigation", "🆕 Navigating to Family Plan Non-Member screen")
                            Screen.FamilyPlanNonMember
                        }
                    }
                    
                    navController.navigate(targetScreen) {
                        launchSingleTop = true
                    }
                    Log.i("AppNavigation", "✅ Family Plan direct navigation completed to ${targetScreen::class.simpleName}")
                } catch (e: Exception) {
                    Log.e("AppNavigation", "❌ Family Plan navigation failed", e)
                }
            }
            
            "/album-details" -> {
                Log.i("AppNavigation", "🎯 Navigating to Album Details from shared link (legacy query format)")
                try {
                    val albumToken = uri.getQueryParameter("token")
                    // The query format checks for a missing or empty token and only logs it.
                    // Unlike the path format below, it does not fall back to Home, so the user
                    // stays on the current screen. Example: "/album-details?token=abc" yields
                    // token "abc".
                    if (albumToken != null && albumToken.isNotEmpty()) {
                        Log.i("AppNavigation", "📸 Album share token: $albumToken")
                        navController.navigate(Screen.AlbumDetails(
                            shareToken = albumToken
                        )) {
                            launchSingleTop = true
                        }
                        Log.i("AppNavigation", "✅ Navigating to shared album with token")
                    } else {
                        Log.e("AppNavigation", "❌ No token found in album-details deep link")
                    }
                } catch (e: Exception) {
                    Log.e("AppNavigation", "❌ Album Details navigation failed", e)
                }
            }
            
            "/open-nygma" -> {
                Log.i("AppNavigation", "🎯 Opening Nygma via deep link")
                try {
                    val context = navController.context
                    val userEmail = appNavigationViewModel.getUserEmail()
                    // A blank email means no SSO link is generated, and the plain base URL is
                    // opened instead.
                    val nygmaUrl = if (userEmail.isNotBlank()) {
                        NygmaIntegration.generateSSOLink(context, userEmail)
                    } else {
                        NygmaIntegration.getBaseUrl()
                    }
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(nygmaUrl))
                    context.startActivity(intent)
                    Log.i("AppNavigation", "✅ Nygma opened in browser")
                } catch (e: Exception) {
                    Log.e("AppNavigation", "❌ Nygma deep link failed", e)
                }
            }
            
            // Reached when the parsed URI has no path component at all. This is distinct from an
            // unknown path, which is handled in the else branch.
            null -> {
                Log.w("AppNavigation", "⚠️ Path is null, navigating to Home")
                try {
                    navController.navigate(Screen.Home) {
                        launchSingleTop = true
                    }
                    Log.i("AppNavigation", "✅ Fallback Home navigation completed")
                } catch (e: Exception) {
                    Log.e("AppNavigation", "❌ Fallback Home navigation failed", e)
                }
            }
            
            else -> {
                // Check if it's an album/shared/ path (new format)
                if (path?.startsWith("/album/") == true) {
                    Log.i("AppNavigation", "🎯 Navigating to Album from shared link (new format)")
                    try {
                        // Everything after the prefix becomes the token, including further
                        // slashes. "/album/abc" gives "abc", and "/album/a/b" gives "a/b". A bare
                        // "/album/" gives an empty token and goes to Home.
                        val albumToken = path.substring("/album/".length)
                        if (albumToken.isNotEmpty()) {
                            Log.i("AppNavigation", "📸 Album share token: $albumToken")
                            navController.navigate(Screen.AlbumDetails(
                                shareToken = albumToken
                            )) {
                                launchSingleTop = true
                            }
                            Log.i("AppNavigation", "✅ Navigating to shared album with token")
                        } else {
                            Log.e("AppNavigation", "❌ Empty token in album deep link")
                            navController.navigate(Screen.Home) { launchSingleTop = true }
                        }
                    } catch (e: Exception) {
                        Log.e("AppNavigation", "❌ Album navigation failed", e)
                        navController.navigate(Screen.Home) { launchSingleTop = true }
                    }
                }
                // Check if it's a family plan invite with referral code
                else if (path?.startsWith("/family/") == true) {
                    Log.i("AppNavigation", "🎯 Handling Family Plan invite link")
                    try {
                        // "/family/XYZ" gives referral code "XYZ". The code is passed with
                        // referralSource = false.
                        val referralCode = path.substring("/family/".length)
                        if (referralCode.isNotEmpty()) {
                            Log.i("AppNavigation", "👨‍👩‍👧‍👦 Family plan referral code: $referralCode")
                            
                            // Check if user is authenticated
                            if (authRepository.isAuthenticated()) {
                                Log.i("AppNavigation", "✅ User is authenticated, navigating to Join Family Plan screen")
                                navController.navigate(Screen.JoinFamilyPlan(
                                    referralCode = referralCode,
                                    referralSource = false
                                )) {
                                    launchSingleTop = true
                                }
                            } else {
                                Log.i("AppNavigation", "⚠️ User is NOT authenticated, storing referral code for later")
                                deepLinkViewModel.storePendingFamilyPlanReferralCode(referralCode)
                                Log.i("AppNavigation", "📌 Referral code stored, user will continue through normal authentication flow")
                            }
                        } else {
                            Log.e("AppNavigation", "❌ Empty referral code in family plan deep link")
                            navController.navigate(Screen.Home) {
                                launchSingleTop = true
                            }
                        }
                    } catch (e: Exception) {
                        Log.e("AppNavigation", "❌ Family plan navigation failed", e)
                        navController.navigate(Screen.Home) {
                            launchSingleTop = true
                        }
                    }
                } 
                else if (path?.startsWith("/share/") == true) {
                    Log.i("AppNavigation", "🎯 Handling Shared Files link (public access)")
                    try {
                        val shareToken = path.substring("/share/".length)
                        if (shareToken.isNotEmpty()) {
                            Log.i("AppNavigation", "📄 Share token: $shareToken")
                            
                            // Allow access to shared files regardless of authentication
                            navController.navigate(Screen.SharedLinkByToken(shareToken = shareToken)) {
                                launchSingleTop = true
                            }
                            Log.i("AppNavigation", "✅ Navigating to shared files with token")
                        } else {
                            Log.e("AppNavigation", "❌ Empty token in share deep link")
                            navController.navigate(Screen.Home) {
                                launchSingleTop = true
                            }
                        }
                    } catch (e: Exception) {
                        Log.e("AppNavigation", "❌ Share link navigation failed", e)
                        navController.navigate(Screen.Home) {
                            launchSingleTop = true
                        }
                    }
                } else {
                    // Any path not matched above, including unrecognised prefixes and
                    // trailing-slash variants, lands on Home.
                    Log.w("AppNavigation", "⚠️ Unknown deep link path: '$path', navigating to Home")
                    try {
                        navController.navigate(Screen.Home) {
                            launchSingleTop = true
                        }
                        Log.i("AppNavigation", "✅ Fallback Home navigation completed")
                    } catch (e: Exception) {
                        Log.e("AppNavigation", "❌ Fallback Home navigation failed", e)
                    }
                }
            }
        }
        
        Log.d("AppNavigation", "🔗 Deep link navigation completed for path: $path")
        
        // Add a small delay to check if navigation completed
        android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
            val finalDestination = navController.currentDestination
            Log.d("AppNavigation", "🔗 Final destination after navigation: ${finalDestination?.route}")
        }, 500)
        
    } catch (e: Exception) {
        Log.e("AppNavigation", "❌ Failed to handle deep link: $deepLink", e)
        
        // Fallback: try to navigate to home
        try {
            Log.d("AppNavigation", "🔄 Attempting fallback navigation to Home...")
            navController.navigate(Screen.Home) {
                launchSingleTop = true
            }
            Log.i("AppNavigation", "✅ Fallback navigation to Home completed")
        } catch (fallbackException: Exception) {
            Log.e("AppNavigation", "❌ Even fallback navigation failed", fallbackException)
        }
    }
    
    Log.d("AppNavigation", "🔗 === handleDeepLinkNavigation END ===")
}
