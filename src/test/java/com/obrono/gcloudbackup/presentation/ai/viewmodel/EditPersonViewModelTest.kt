package com.obrono.gcloudbackup.presentation.ai.viewmodel

import android.app.Application
import androidx.lifecycle.SavedStateHandle
import androidx.test.core.app.ApplicationProvider
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.model.ai.GroupedFacesResult
import com.obrono.gcloudbackup.domain.model.ai.Person
import com.obrono.gcloudbackup.domain.model.ai.Relationship
import com.obrono.gcloudbackup.domain.model.ai.UpdatePersonRequest
import com.obrono.gcloudbackup.domain.usecase.ai.GetGroupedFacesUseCase
import com.obrono.gcloudbackup.domain.usecase.ai.UpdatePersonInfoUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class EditPersonViewModelTest {
    private val repo = FakeFaceRepository { name, args ->
        when (name) {
            "getGroupedFaces" -> RequestState.Success(GroupedFacesResult(person(7, grouped = true), emptyList(), totalCount = 4))
            // the server answers with the merged identity's new id and the chosen face as thumbnail
            "updatePersonInfo" -> RequestState.Success(
                Person(8, (args[0] as UpdatePersonRequest).name, Relationship.UNKNOWN, "thumb/99", 3)
            )
            else -> error(name)
        }
    }
    private val events = mutableListOf<EditPersonEvent>()

    @Before fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())
    @After fun tearDown() = Dispatchers.resetMain()

    private fun TestScope.viewModel(): EditPersonViewModel {
        val vm = EditPersonViewModel(
            ApplicationProvider.getApplicationContext<Application>(),
            UpdatePersonInfoUseCase(repo), GetGroupedFacesUseCase(repo),
            SavedStateHandle(mapOf("personId" to 7L, "personName" to "Ann", "relationshipValue" to 0))
        )
        backgroundScope.launch(UnconfinedTestDispatcher(testScheduler)) { vm.events.collect { events += it } }
        return vm
    }

    @Test
    fun chosenThumbnailIsSavedAndTheNewIdentityReported() = runTest {
        val vm = viewModel()
        vm.selectThumbnail(99, "face/99")
        vm.saveChanges()

        assertEquals(UpdatePersonRequest(7, "Ann", null, 99), repo.calls("updatePersonInfo").single().single())
        assertEquals(EditPersonEvent.SaveSuccess(8, "Ann", "thumb/99", 0), events.last())
    }

    @Test
    fun nothingChangedOnlyGoesBack() = runTest {
        val vm = viewModel()
        vm.saveChanges()

        assertEquals(emptyList<Any>(), repo.calls("updatePersonInfo"))
        assertEquals(listOf<EditPersonEvent>(EditPersonEvent.NavigateBack), events)
    }
}
