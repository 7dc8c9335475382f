package com.obrono.gcloudbackup.presentation.familyplan.viewmodel

import android.app.Application
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.cache.StatisticsCacheManager
import com.obrono.gcloudbackup.data.remote.dto.PurchaseRequest
import com.obrono.gcloudbackup.data.repository.FamilyPlanRepositoryImpl
import com.obrono.gcloudbackup.data.repository.UserInfoCacheRepositoryImpl
import com.obrono.gcloudbackup.domain.usecase.familyplan.GetFamilyPlanByReferralCodeUseCase
import com.obrono.gcloudbackup.domain.usecase.familyplan.GetFamilyPlanUseCase
import com.obrono.gcloudbackup.domain.usecase.familyplan.JoinFamilyPlanUseCase
import com.obrono.gcloudbackup.domain.usecase.familyplan.RemoveMemberUseCase
import com.obrono.gcloudbackup.presentation.ServerSession
import com.obrono.gcloudbackup.presentation.ServerSession.Companion.awaitUntil
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

/** Joining a family plan by its referral code, and its owner removing a member, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class FamilyPlanJoinAndRemoveTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private lateinit var server: StubServer
    private val sessions = mutableListOf<ServerSession>()

    @Before
    fun setUp() {
        server = StubServer.start(0, tmp.newFolder("server"))
        System.setProperty("gcloud.api.url", server.apiUrl())
    }

    @After
    fun tearDown() {
        sessions.forEach { it.close() }
        server.stop()
        System.clearProperty("gcloud.api.url")
    }

    private fun user(name: String) = ServerSession(server, tmp.root, name, "${name.lowercase()}@example.com").also { sessions += it }

    private fun repo(s: ServerSession) = FamilyPlanRepositoryImpl(s.context, s.api, s.setPreference, s.getPreference)

    /** A user who bought the family product owns a family; returns its referral code. */
    private fun owner(name: String, token: String): Pair<ServerSession, String> = runBlocking {
        val s = user(name)
        server.acceptPurchaseToken(token, "family_2tb_monthly")
        s.api.submitPurchase(PurchaseRequest("family_2tb_monthly", 1, token, "GPA.$token"))
        s.getUserInfo()
        val plan = repo(s).getFamilyPlan() as RequestState.Success
        s to plan.data.referralCode!!
    }

    private fun joinViewModel(s: ServerSession) = JoinFamilyPlanViewModel(
        GetFamilyPlanByReferralCodeUseCase(repo(s)), JoinFamilyPlanUseCase(repo(s)), s.getUserInfo, s.getPreference,
        StatisticsCacheManager(s.getPreference, s.setPreference), UserInfoCacheRepositoryImpl(s.context, Gson())
    )

    private fun familyViewModel(s: ServerSession) = FamilyPlanViewModel(
        s.context as Application, GetFamilyPlanUseCase(repo(s)), s.getPreference, s.setPreference, RemoveMemberUseCase(repo(s))
    )

    @Test
    fun userJoinsByCodeAndOwnerRemovesThem() {
        val (ann, code) = owner("Ann", "tok-ann")
        val bob = user("Bob")
        runBlocking { bob.getUserInfo() }

        val join = joinViewModel(bob)
        join.loadPlanDetails(code)
        awaitUntil { !join.uiState.value.isLoading }
        assertEquals(code, join.uiState.value.planDetails?.referralCode)
        assertFalse(join.uiState.value.isAlreadyMember || join.uiState.value.isDifferentPlan)

        join.joinPlan()
        awaitUntil { join.uiState.value.joinSuccess }

        val family = familyViewModel(ann)
        awaitUntil { !family.uiState.value.isLoading }
        val member = family.uiState.value.familyPlanData!!.members!!.single()
        assertEquals("Bob", member.name)

        family.onMemberClick(member)
        assertTrue(family.uiState.value.showRemoveMemberConfirmation)
        family.removeMember()
        awaitUntil { !family.uiState.value.isRemovingMember && !family.uiState.value.isLoading }
        assertTrue(family.uiState.value.familyPlanData!!.members.isNullOrEmpty())
        assertFalse(family.uiState.value.showRemoveMemberConfirmation)
        assertTrue(runBlocking { repo(bob).getFamilyPlan() } is RequestState.Error)
    }

    @Test
    fun memberOpeningTheirOwnPlanGoesToMemberViewAndAnotherPlanAsksToSwitch() {
        val (_, annCode) = owner("Ann", "tok-ann")
        val (_, carlCode) = owner("Carl", "tok-carl")
        val bob = user("Bob")
        runBlocking {
            repo(bob).joinFamilyPlan(annCode)
            bob.getUserInfo()
        }

        val same = joinViewModel(bob)
        same.loadPlanDetails(annCode)
        awaitUntil { !same.uiState.value.isLoading }
        assertTrue(same.uiState.value.isAlreadyMember)
        assertTrue(same.uiState.value.shouldNavigateToMemberView)
        assertFalse(same.uiState.value.shouldNavigateToOwnerView)

        val other = joinViewModel(bob)
        other.loadPlanDetails(carlCode)
        awaitUntil { !other.uiState.value.isLoading }
        assertTrue(other.uiState.value.isDifferentPlan)
        assertTrue(other.uiState.value.showSwitchConfirmation)
        assertFalse(other.uiState.value.isCurrentUserOwner)
    }

    @Test
    fun ownerCannotRemoveMemberWithoutNumericId() {
        val (ann, _) = owner("Ann", "tok-ann")
        val family = familyViewModel(ann)
        awaitUntil { !family.uiState.value.isLoading }

        family.onMemberClick(com.obrono.gcloudbackup.data.remote.dto.FamilyPlanResponse.Member(id = "abc", name = "X"))
        family.removeMember()
        awaitUntil { family.uiState.value.error != null }
        assertEquals("Invalid member ID", family.uiState.value.error)
        assertFalse(family.uiState.value.isRemovingMember)
    }
}
