/*
 * Shows the detail screen for one person and connects it to navigation: it reads the person id
 * from the route and turns edit and refresh signals, left by other screens in this entry's saved
 * state, into a refresh trigger for the screen. Latched local flags record those signals so that,
 * on back navigation, the edited person's data and refresh requests are written into the previous
 * entry's saved state before popping. The other callbacks only navigate to editing, album and
 * suggested-face screens.
 */
package com.obrono.gcloudbackup.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.lifecycle.Lifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import com.obrono.gcloudbackup.presentation.ai.view.PersonDetailScreen

@Composable
fun AnimatedContentScope.PersonDetailRoute(
    backStackEntry: NavBackStackEntry,
    navController: NavHostController
) {
    // The typed route carries the person id; it is decoded once per composition from the entry's
    // arguments.
    val args = backStackEntry.toRoute<Screen.PersonDetail>()

    timber.log.Timber.d("Navigated to Person Detail screen for personId: ${args.personId}")

    // These saved-state flows are written by screens opened from here (such as the edit screen)
    // into this entry's handle; collecting them recomposes when they change.
    val personEdited: Boolean by backStackEntry.savedStateHandle
        .getStateFlow("personEdited", false)
        .collectAsState()

    val personListNeedsRefresh: Boolean by backStackEntry.savedStateHandle
        .getStateFlow("personListNeedsRefresh", false)
        .collectAsState()

    // Either signal makes the screen refresh; both start false, so nothing refreshes on first
    // entry.
    val shouldRefresh = personEdited || personListNeedsRefresh

    val updatedPersonId: Long? by backStackEntry.savedStateHandle
        .getStateFlow<Long?>("updatedPersonId", null)
        .collectAsState()
    val updatedPersonName: String? by backStackEntry.savedStateHandle
        .getStateFlow<String?>("updatedPersonName", null)
        .collectAsState()
    val updatedPersonThumbnailUrl: String? by backStackEntry.savedStateHandle
        .getStateFlow<String?>("updatedPersonThumbnailUrl", null)
        .collectAsState()

    // Captured on first composition and never reassigned, so it keeps the id this screen was
    // opened with even after an edit reports a new id.
    val originalPersonId = remember { mutableStateOf(args.personId) }
    val hasPersonEdit = remember { mutableStateOf(false) }
    val needsFullRefresh = remember { mutableStateOf(false) }

    // Latches the edit signal: the flag is only ever set true here and stays true after
    // clearEditFlags resets the handle key, so back navigation still forwards the edit.
    LaunchedEffect(personEdited) {
        if (personEdited) {
            hasPersonEdit.value = personEdited

            timber.log.Timber.d("Person creation detected in PersonDetailScreen")
        }
    }

    // Latches the full-refresh signal the same way, for forwarding on back navigation.
    LaunchedEffect(personListNeedsRefresh) {
        if (personListNeedsRefresh) {
            needsFullRefresh.value = true
            timber.log.Timber.d("Full refresh signal detected - set needsFullRefresh flag")
        }
    }

    // Reads saved state directly at call time rather than through the collected values, so it sees
    // the latest entries when the user goes back.
    val onNavigateBack = remember(backStackEntry, navController) {
        {
            val lifecycleState = backStackEntry.lifecycle.currentState
            val currentDest = navController.currentBackStackEntry?.destination?.route
            val backStackSize = navController.currentBackStack.value.size
            timber.log.Timber.d("PersonDetail onNavigateBack: lifecycle=$lifecycleState, currentDest=$currentDest, backStackSize=$backStackSize")

            // A back action while this entry is not RESUMED, such as during a transition, is
            // ignored and nothing is popped.
            if (lifecycleState != Lifecycle.State.RESUMED) {
                timber.log.Timber.w("PersonDetail onNavigateBack: BLOCKED — lifecycle is $lifecycleState (not RESUMED)")
            } else {
                if (hasPersonEdit.value) {
                    // Falls back to the original id when no new id was reported; for example, an
                    // edit that reports 9 for person 5 sends old 5 and new 9, otherwise old and
                    // new are both 5.
                    val newPersonId = backStackEntry.savedStateHandle.get<Long>("updatedPersonId") ?: originalPersonId.value
                    val newPersonName = backStackEntry.savedStateHandle.get<String>("updatedPersonName")
                    val newPersonThumbnailUrl = backStackEntry.savedStateHandle.get<String>("updatedPersonThumbnailUrl")

                    val updatedRelationship =
                        backStackEntry.savedStateHandle.get<Int?>("updatedRelationshipValue")
                    // Each write is skipped when there is no previous entry, because of the safe
                    // calls.
                    navController.previousBackStackEntry?.savedStateHandle?.set("personListNeedsRefresh", true)
                    navController.previousBackStackEntry?.savedStateHandle?.set("updatedOldPersonId", originalPersonId.value)
                    navController.previousBackStackEntry?.savedStateHandle?.set("updatedNewPersonId", newPersonId)
                    navController.previousBackStackEntry?.savedStateHandle?.set("updatedPersonName", newPersonName)
                    navController.previousBackStackEntry?.savedStateHandle?.set("updatedPersonThumbnailUrl", newPersonThumbnailUrl)
                    navController.previousBackStackEntry?.savedStateHandle?.set("updatedRelationshipValue", updatedRelationship)

                    timber.log.Timber.d("PersonDetail: Passing updated person data to PeopleScreen: oldId=${originalPersonId.value}, newId=$newPersonId, name=$newPersonName")
                }

                // Excluded after an edit because the edit branch already set
                // personListNeedsRefresh.
                if (needsFullRefresh.value && !hasPersonEdit.value) {
                    navController.previousBackStackEntry?.savedStateHandle?.set("personListNeedsRefresh", true)
                    timber.log.Timber.d("PersonDetail: Signaling full refresh to PeopleScreen after unmerge")
                }

                // Either signal also asks the previous screen to reload its face data.
                if (hasPersonEdit.value || needsFullRefresh.value) {
                    navController.previousBackStackEntry?.savedStateHandle?.set("refreshAIFaces", true)
                    timber.log.Timber.d("PersonDetail: Set refreshAIFaces flag on previous back stack entry")
                }

                timber.log.Timber.d("PersonDetail onNavigateBack: POPPING — backStackSize before=${navController.currentBackStack.value.size}")
                // Popping comes after all writes so the previous entry already holds them when it
                // becomes current.
                navController.popBackStack()
                val afterSize = navController.currentBackStack.value.size
                val afterDest = navController.currentBackStackEntry?.destination?.route
                timber.log.Timber.d("PersonDetail onNavigateBack: POPPED — backStackSize after=$afterSize, newDest=$afterDest")
            }
        }
    }

    // Remembered per controller so the screen gets a stable lambda; the second EditPerson argument
    // is always null from here.
    val onEditPerson = remember(navController) {
        { personId: Long, oldName: String?, oldRelationship: Int, oldThumbnailUrl: String? ->
            // Navigate to edit an existing person
            navController.navigate(
                Screen.EditPerson(
                    personId,
                    null,
                    oldName,
                    oldRelationship,
                    oldThumbnailUrl
                )
            )
        }
    }

    // Resets the handle keys so shouldRefresh returns to false after the screen has refreshed,
    // which stops a repeat refresh; the latched local flags are left set.
    val clearEditFlags = remember(backStackEntry) {
        {
            backStackEntry.savedStateHandle["personEdited"] = false
            backStackEntry.savedStateHandle["personListNeedsRefresh"] = false
        }
    }

    val onNavigateToAlbumDetails = remember(navController) { { albumId: Long, albumName: String
        ->
        navController.navigate(
            Screen.AlbumDetails(
                albumId = albumId,
                albumName = albumName
            )
        )
    } }

    val onCreateAlbum = remember(navController) { { selectedFiles: List<Long> ->
        navController.navigate(
            Screen.CreateAlbum(
                selectedFileIds = selectedFiles
            )
        )
    } }

    // Only updatedPersonId is passed on; the screen calls onRefreshHandled once it has acted on
    // shouldRefresh.
    PersonDetailScreen(
        onNavigateBack = onNavigateBack,
        onNavigateToEditPerson = onEditPerson,
        shouldRefresh = shouldRefresh,
        updatedPersonId = updatedPersonId,
        onRefreshHandled = clearEditFlags,
        onAlbumCreated = onNavigateToAlbumDetails,
        onPhotosAddedToAlbum = onCreateAlbum,
        onNavigateToSuggestedFaces = { faceId -> navController.navigate(Screen.SuggestedFacesScreen(faceId)) }
    )
}
