/*
 * Connects the People screen to navigation. It reads person-update values from this back stack
 * entry's savedStateHandle as Compose state and passes them into PeopleScreen. It clears them once
 * the screen reports the refresh as handled. A back action that the guard lets through sets
 * refreshAIFaces on the previous entry before popping, so the exchange runs through saved-state
 * keys in both directions.
 */
package com.obrono.gcloudbackup.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.Lifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.obrono.gcloudbackup.presentation.ai.view.PeopleScreen

import timber.log.Timber

/**
 * Navigation destination: People screen (Face Recognition)
 *
 * Supports refresh after editing/deleting a person.
 * Callbacks signal refresh flag via NavBackStackEntry.savedStateHandle.
 */
class PeopleDestination(
    private val navController: NavHostController
) {
    /**
     * As an extension on AnimatedContentScope, this can only be called where such a scope is the
     * receiver, as inside a navigation destination's content lambda.
     */
    @Composable
    operator fun AnimatedContentScope.invoke(
        backStackEntry: NavBackStackEntry
    ) {
        // This runs in the composable body, so it logs on every recomposition, not just once per
        // navigation.
        Timber.d("Navigated to People screen")

        // Check if person was updated or deleted and needs to refresh
        val needsRefresh by backStackEntry.savedStateHandle.getStateFlow(
            "personListNeedsRefresh",
            false
        ).collectAsState()
        // Each key is collected as its own state with a null default, so a missing key reads as
        // null rather than throwing; any change recomposes this destination.
        val oldPersonIdState by backStackEntry.savedStateHandle.getStateFlow<Long?>(
            "updatedOldPersonId",
            null
        ).collectAsState()
        val newPersonIdState by backStackEntry.savedStateHandle.getStateFlow<Long?>(
            "updatedNewPersonId",
            null
        ).collectAsState()
        val personNameState by backStackEntry.savedStateHandle.getStateFlow<String?>(
            "updatedPersonName",
            null
        ).collectAsState()
        val thumbnailUrlState by backStackEntry.savedStateHandle.getStateFlow<String?>(
            "updatedPersonThumbnailUrl",
            null
        ).collectAsState()
        // The relationship is kept as an Int, matching the relationship.value passed into
        // EditPerson below.
        val relationshipState by backStackEntry.savedStateHandle.getStateFlow<Int?>(
            "updatedRelationshipValue",
            null
        ).collectAsState()
        // onRefreshHandled resets personListNeedsRefresh to false and removes the update keys, so
        // after PeopleScreen calls it the same update is not handed back on later compositions.
        PeopleScreen(
            onNavigateBack = {
                val lstate = backStackEntry.lifecycle.currentState
                Timber.d("PeopleScreen onNavigateBack: lifecycle=$lstate, backStackSize=${navController.currentBackStack.value.size}")

                // Guard: ignore navigation if lifecycle isn't RESUMED
                if (lstate != Lifecycle.State.RESUMED) {
                    // Popping while not RESUMED would act on whatever entry is on top, for example
                    // after a first pop has begun its exit transition, so extra taps are dropped
                    // here.
                    Timber.w("PeopleScreen onNavigateBack: BLOCKED — lifecycle is $lstate")
                    // The labeled return exits only this lambda, skipping both the refresh flag
                    // and the pop.
                    return@PeopleScreen
                }

                // Signal the previous destination to refresh its faces
                navController.previousBackStackEntry?.savedStateHandle?.set("refreshAIFaces", true)
                Timber.d("PeopleScreen: Set refreshAIFaces flag on previous back stack entry")

                navController.popBackStack()
            },
            onNavigateToPersonDetail = { person ->
                navController.navigate(Screen.PersonDetail(person.id))
            },
            onNavigateToEditPerson = { person ->
                navController.navigate(
                    Screen.EditPerson(
                        personId = person.id,
                        personName = person.name,
                        relationshipValue = person.relationship.value,
                        thumbnailUrl = person.thumbnailUrl
                    )
                )
            },
            onNavigateToUnmergeFaces = { personId ->
                navController.navigate(Screen.UnmergeFaces(personId))
            },
            shouldRefresh = needsRefresh,
            updatedOldPersonId = oldPersonIdState,
            updatedNewPersonId = newPersonIdState,
            updatedPersonName = personNameState,
            updatedPersonThumbnailUrl = thumbnailUrlState,
            updatedRelationshipValue = relationshipState,
            onRefreshHandled = {
                backStackEntry.savedStateHandle["personListNeedsRefresh"] = false
                backStackEntry.savedStateHandle.remove<String>("updatedOldPersonId")
                backStackEntry.savedStateHandle.remove<String>("updatedNewPersonId")
                backStackEntry.savedStateHandle.remove<String>("updatedPersonName")
                backStackEntry.savedStateHandle.remove<String>("updatedPersonThumbnailUrl")
                backStackEntry.savedStateHandle.remove<String>("updatedRelationshipValue")
            }
        )
    }
}
