/*
 * Shows the edit-person screen for one person and links its callbacks to the back stack, using
 * saved-state handles to pass data between screens. The thumbnail picked on the select-thumbnail
 * screen arrives as keys on this entry's handle. The refresh flag is collected as a StateFlow, so
 * a write from another screen recomposes this one. On save, the results go to the previous entry's
 * handle before the pop, and the caller reads them once it is showing again.
 */
package com.obrono.gcloudbackup.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import com.obrono.gcloudbackup.presentation.ai.view.EditPersonScreen
import timber.log.Timber

internal class EditPersonDestination(private val navController: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        // args.personId is kept for the save callback, which reports it as the old ID next to the
        // ID the save returns.
        val args = backStackEntry.toRoute<Screen.EditPerson>()
        Timber.d("Navigated to Edit Person screen for personId: ${args.personId}")
        
        // These are plain reads, not observed. They stay null until the select-thumbnail screen
        // writes them to this entry and pops, which brings this entry back into composition so the
        // reads run again.
        val selectedThumbnailFileId = backStackEntry.savedStateHandle.get<Long>("selectedThumbnailFileId")
        val selectedThumbnailUrl = backStackEntry.savedStateHandle.get<String>("selectedThumbnailUrl")
        // The face crop URL, when set, takes the place of the full thumbnail URL in the screen
        // argument below.
        val selectedFaceThumbUrl = backStackEntry.savedStateHandle.get<String>("selectedFaceThumbUrl")
        
        // Refresh flag for the person list
        val shouldRefreshPersonList by backStackEntry.savedStateHandle
            .getStateFlow("personListNeedsRefresh", false)
            .collectAsState()
        
        // In onSaveSuccess every key is set before popBackStack, while previousBackStackEntry
        // still names the caller. With no previous entry the ?. skips all the writes and the pop
        // still runs. The refresh flag on this entry stays true until the screen calls
        // onUnmergeRefreshHandled.
        EditPersonScreen(
            onNavigateBack = { navController.popBackStack() },
            onNavigateToSelectThumbnail = { personId ->
                navController.navigate(Screen.SelectThumbnail(personId))
            },
            onSaveSuccess = { personId, personName, newCoverThumbnailUrl, relationshipConfig ->
                Timber.d("AppNavigation: Person updated with new ID: $personId, name: $personName")
                // Pass the updated person back to the previous screen
                val previousBackStackEntry = navController.previousBackStackEntry
                previousBackStackEntry?.savedStateHandle?.set("updatedPersonId", personId)
                previousBackStackEntry?.savedStateHandle?.set("updatedPersonName", personName)
                previousBackStackEntry?.savedStateHandle?.set("updatedPersonThumbnailUrl", newCoverThumbnailUrl)
                previousBackStackEntry?.savedStateHandle?.set("personEdited", true)
                // Pass the relationship value back
                previousBackStackEntry?.savedStateHandle?.set("updatedRelationshipValue", relationshipConfig)
                // Signal the person list to refresh
                previousBackStackEntry?.savedStateHandle?.set("personListNeedsRefresh", true)
                // Old and new person IDs for the previous screen
                previousBackStackEntry?.savedStateHandle?.set("updatedOldPersonId", args.personId)
                previousBackStackEntry?.savedStateHandle?.set("updatedNewPersonId", personId)
                navController.popBackStack()
            },
            onNavigateToUnmergeFaces = { personId ->
                navController.navigate(Screen.UnmergeFaces(personId))
            },
            needsRefreshAfterUnmerge = shouldRefreshPersonList,
            onUnmergeRefreshHandled = { 
                backStackEntry.savedStateHandle.set("personListNeedsRefresh", false)
            },
            selectedThumbnailFileId = selectedThumbnailFileId,
            selectedThumbnailUrl = selectedFaceThumbUrl ?: selectedThumbnailUrl
        )
    }
}
