/*
 * Connects the family plan non-member screen's back and go-to-store actions to navigation. Going
 * to the store sets the shared navigateToStoreTab flag and then pops the back stack down to Home.
 */
package com.obrono.gcloudbackup.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.obrono.gcloudbackup.presentation.familyplan.view.FamilyPlanNonMemberScreen
import kotlinx.coroutines.flow.MutableStateFlow
import timber.log.Timber

class FamilyPlanNonMemberContent(
    private val navController: NavHostController,
    private val navigateToStoreTab: MutableStateFlow<Boolean>
) {

    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        it: NavBackStackEntry
    ) {
        Timber.d("Navigated to Family Plan Non-Member screen")

        // Each remember is keyed on the objects its lambda captures, so the screen keeps the same
        // callback instances across recompositions until one of those objects changes.
        FamilyPlanNonMemberScreen(
            onBack = remember(navController) { { navController.navigateUp() } },
            onGoToStore = remember(navigateToStoreTab, navController) {
                {
                    // The flag is set before the pop so it already reads true once Home is back on
                    // top.
                    navigateToStoreTab.value = true
                    // With inclusive = false, every entry above Home is removed and Home stays; if
                    // Home is not on the back stack, nothing is popped.
                    navController.popBackStack(
                        Screen.Home,
                        inclusive = false
                    )
                }
            }
        )
    }
}
