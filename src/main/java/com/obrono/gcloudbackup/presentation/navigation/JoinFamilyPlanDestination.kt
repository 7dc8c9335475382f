package com.obrono.gcloudbackup.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import com.obrono.gcloudbackup.presentation.familyplan.view.JoinFamilyPlanScreen
import timber.log.Timber

/**
 * JoinFamilyPlanDestination
 *
 * Handles navigation to the JoinFamilyPlan screen.
 *
 * Depending on the screen's result it navigates to:
 * - FamilyPlan if the user is the owner
 * - FamilyPlanMember if the user is already a member
 * - DataSelection after accepting or declining, if the user came from the auth flow
 * - JoinFamilyPlanSuccess after accepting, or Home after declining, otherwise
 *
 * The JoinFamilyPlan entry is always popped from the back stack.
 */
class JoinFamilyPlanDestination(
    private val navController: NavHostController
) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        Timber.d("Navigated to Join Family Plan screen")

        // Decodes the typed route from this entry's arguments. The entry must belong to
        // Screen.JoinFamilyPlan. Its referralCode and isFromAuthFlow are reused below to name the
        // entry to pop.
        val route = backStackEntry.toRoute<Screen.JoinFamilyPlan>()
        val referralCode = route.referralCode

        // Navigation callbacks
        val onBack: () -> Unit = {
            navController.navigateUp()
        }

        val onAccept: () -> Unit = {
            // Handle post-invite acceptance navigation based on auth flow status
            if (route.isFromAuthFlow) {
                // User came from the auth flow - continue to DataSelection
                Timber.d("\uD83C\uDFAF Join family plan complete (from auth flow) - navigating to Data Selection")
                // Accept and decline both lead here with the same arguments when the user came
                // from the auth flow.
                navController.navigate(Screen.DataSelection(false, true)) {
                    // Rebuilt from this entry's own two arguments, so it names the invite entry.
                    // Inclusive removes that entry, so Back from the next screen never returns to
                    // the invite.
                    popUpTo(Screen.JoinFamilyPlan(route.referralCode, route.isFromAuthFlow)) {
                        inclusive = true
                    }
                    // A DataSelection already on top of the stack is reused instead of a second
                    // copy being pushed.
                    launchSingleTop = true
                }
            } else {
                // User came from normal flow - show Success screen
                Timber.d("\u2705 Join family plan complete - navigating to Success screen")
                navController.navigate(Screen.JoinFamilyPlanSuccess) {
                    popUpTo(Screen.JoinFamilyPlan(route.referralCode, route.isFromAuthFlow)) {
                        inclusive = true
                    }
                }
            }
        }

        val onOwner: () -> Unit = {
            // User is Family Plan Owner - navigate to Family Plan Owner dashboard
            Timber.d("\uD83D\uDC51 User is owner - navigating to Family Plan Owner screen")
            navController.navigate(Screen.FamilyPlan) {
                popUpTo(Screen.JoinFamilyPlan(route.referralCode, route.isFromAuthFlow)) {
                    inclusive = true
                }
                launchSingleTop = true
            }
        }

        val onMember: () -> Unit = {
            // User is already Family Plan Member - navigate to Family Plan Member dashboard
            Timber.d("\uD83D\uDC65 User is member - navigating to Family Plan Member screen")
            navController.navigate(Screen.FamilyPlanMember) {
                popUpTo(Screen.JoinFamilyPlan(route.referralCode, route.isFromAuthFlow)) {
                    inclusive = true
                }
                launchSingleTop = true
            }
        }

        // Its auth-flow branch matches onAccept exactly. Only the normal flow differs, going to
        // Home instead of the success screen.
        val onDecline: () -> Unit = {
            // User declined the family plan invite
            if (route.isFromAuthFlow) {
                // User came from the auth flow - continue to DataSelection
                Timber.d("\u274C User declined family plan invite (from auth flow) - navigating to Data Selection")
                navController.navigate(Screen.DataSelection(false, true)) {
                    popUpTo(Screen.JoinFamilyPlan(route.referralCode, route.isFromAuthFlow)) {
                        inclusive = true
                    }
                    launchSingleTop = true
                }
            } else {
                // User came from normal flow - navigate to Home
                Timber.d("\u274C User declined family plan invite (normal flow) - navigating to Home")
                navController.navigate(Screen.Home) {
                    popUpTo(Screen.JoinFamilyPlan(route.referralCode, route.isFromAuthFlow)) {
                        inclusive = true
                    }
                    launchSingleTop = true
                }
            }
        }

        // The screen decides which callback fires. This class only maps each outcome to a target
        // and pops the invite.
        JoinFamilyPlanScreen(
            referralCode = referralCode,
            onBack = onBack,
            onAccept = onAccept,
            onOwner = onOwner,
            onMember = onMember,
            onDecline = onDecline
        )
    }
}
