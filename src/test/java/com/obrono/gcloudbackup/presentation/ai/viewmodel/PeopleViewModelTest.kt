package com.obrono.gcloudbackup.presentation.ai.viewmodel

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.model.ai.BatchDeleteResult
import com.obrono.gcloudbackup.domain.model.ai.DeleteGroupResult
import com.obrono.gcloudbackup.domain.model.ai.GroupedFacesResult
import com.obrono.gcloudbackup.domain.model.ai.PersonListResult
import com.obrono.gcloudbackup.domain.usecase.ai.CombinePersonsUseCase
import com.obrono.gcloudbackup.domain.usecase.ai.DeleteGroupUseCase
import com.obrono.gcloudbackup.domain.usecase.ai.DeletePersonsUseCase
import com.obrono.gcloudbackup.domain.usecase.ai.GetGroupedFacesUseCase
import com.obrono.gcloudbackup.domain.usecase.ai.GetPersonListUseCase
import com.obrono.gcloudbackup.domain.usecase.ai.SetPersonHiddenUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class PeopleViewModelTest {
    // 1..10 single faces, 11..70 grouped identities; person 3 is hidden.
    private val persons = (1L..70L).map { person(it, grouped = it > 10, hidden = it == 3L) }
    private var groupTotal = 5
    private val repo = FakeFaceRepository { name, args ->
        when (name) {
            "getPersonList" -> RequestState.Success(PersonListResult(persons, persons.size, null, false))
            "combinePersons" -> RequestState.Success(person(args[0] as Long, grouped = true))
            "setPersonHidden" -> if (args[0] == 2L) RequestState.Error("down") else RequestState.Success(Unit)
            "deletePersons" -> RequestState.Success(BatchDeleteResult(deletedCount = 1, failedCount = 1))
            "deleteGroup" -> RequestState.Error("down")
            "getGroupedFacesPaginated" ->
                RequestState.Success(GroupedFacesResult(person(args[0] as Long, true), emptyList(), totalCount = groupTotal))
            else -> error(name)
        }
    }
    private val events = mutableListOf<PeopleEvent>()

    @Before fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())
    @After fun tearDown() = Dispatchers.resetMain()

    private fun kotlinx.coroutines.test.TestScope.viewModel(): PeopleViewModel {
        val vm = PeopleViewModel(
            ApplicationProvider.getApplicationContext<Application>(),
            GetPersonListUseCase(repo), CombinePersonsUseCase(repo), SetPersonHiddenUseCase(repo),
            DeletePersonsUseCase(repo), DeleteGroupUseCase(repo), GetGroupedFacesUseCase(repo)
        )
        backgroundScope.launch(UnconfinedTestDispatcher(testScheduler)) { vm.events.collect { events += it } }
        return vm
    }

    private fun PeopleViewModel.select(vararg ids: Long) {
        onPersonLongClick(persons.first { it.id == ids.first() })
        ids.drop(1).forEach { togglePersonSelection(it) }
    }

    @Test
    fun combineMergesIntoTheFirstSelectedPersonAndReloads() = runTest {
        val vm = viewModel()
        vm.select(7, 2, 9)
        vm.combineSelectedPersons()

        assertEquals(listOf(listOf(7L, listOf(2L, 9L))), repo.calls("combinePersons"))
        assertEquals(PeopleEvent.ShowSuccess("3 people combined"), events.single())
        assertEquals(emptySet<Long>(), vm.uiState.value.selectedPersonIds)
        assertFalse(vm.uiState.value.isCombining)
        assertEquals(2, repo.calls("getPersonList").size)
    }

    @Test
    fun hidingCountsEachPersonAndMixedSelectionShowsMixed() = runTest {
        val vm = viewModel()
        vm.select(1, 2, 3)
        assertEquals(HideActionState.MIXED, vm.uiState.value.hideActionState)

        vm.setSelectedPersonsHidden(true)

        assertEquals(3, repo.calls("setPersonHidden").size)
        assertEquals(
            listOf(PeopleEvent.ShowSuccess("2 people hidden"), PeopleEvent.ShowError("Could not hide 1 people")),
            events
        )
        assertEquals(emptySet<Long>(), vm.uiState.value.selectedPersonIds)
    }

    @Test
    fun deleteSendsSingleFacesInBulkAndGroupsByPrimaryIdAndSumsFailures() = runTest {
        val vm = viewModel()
        vm.select(1, 2, 56, 57)
        vm.onDeleteClicked()
        assert(vm.uiState.value.showStandardDeleteDialog)

        vm.deleteSelectedPersons()

        assertEquals(listOf(listOf(listOf(1L, 2L))), repo.calls("deletePersons"))
        assertEquals(listOf(listOf(listOf(56L, 57L))), repo.calls("deleteGroup"))
        // bulk: 1 deleted, 1 failed; the failed group call counts both primary ids as failed
        assertEquals(
            listOf(PeopleEvent.ShowSuccess("1 people deleted"), PeopleEvent.ShowError("Could not delete 3 people")),
            events
        )
        assertFalse(vm.uiState.value.isDeleting)
        assertEquals(emptySet<Long>(), vm.uiState.value.selectedPersonIds)
    }

    @Test
    fun selectionStopsAtFiftyAndFiftyGroupsGoInOneChunk() = runTest {
        val vm = viewModel()
        vm.select(*(11L..60L).toList().toLongArray())
        vm.togglePersonSelection(61)
        assertEquals(50, vm.uiState.value.selectedPersonIds.size)
        assertEquals(PeopleEvent.ShowError("You can select up to 50 items"), events.first())

        vm.deleteSelectedPersons()
        assertEquals(listOf(listOf((11L..60L).toList())), repo.calls("deleteGroup"))
        assertEquals(emptyList<Any>(), repo.calls("deletePersons"))
        assertEquals(PeopleEvent.ShowError("Could not delete 50 people"), events.last())
    }

    @Test
    fun singleGroupedPersonGetsTheGroupedDialogUnlessItsGroupIsEmpty() = runTest {
        val vm = viewModel()
        vm.select(58)
        vm.onDeleteClicked()
        assertEquals(listOf<Any?>(58L, 1, null), repo.calls("getGroupedFacesPaginated").single())
        assertEquals(GroupedDeleteDialogData(58, "P58", 4), vm.uiState.value.groupedDeleteDialog)

        vm.dismissDeleteDialogs()
        groupTotal = 1
        vm.onDeleteClicked()
        assertNull(vm.uiState.value.groupedDeleteDialog)
        assert(vm.uiState.value.showStandardDeleteDialog)
    }
}
