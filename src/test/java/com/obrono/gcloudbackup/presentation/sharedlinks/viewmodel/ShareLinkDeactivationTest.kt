package com.obrono.gcloudbackup.presentation.sharedlinks.viewmodel

import androidx.lifecycle.SavedStateHandle
import com.google.gson.Gson
import com.obrono.gcloudbackup.data.remote.dto.CreateShareLinkRequest
import com.obrono.gcloudbackup.data.repository.ShareLinkRepositoryImpl
import com.obrono.gcloudbackup.domain.repository.AlbumRepository
import com.obrono.gcloudbackup.domain.repository.FileRepository
import com.obrono.gcloudbackup.domain.usecase.albums.AlbumsUseCase
import com.obrono.gcloudbackup.domain.usecase.sharelink.DeactivateSharedItemUseCase
import com.obrono.gcloudbackup.domain.usecase.sharelink.DeleteShareLinkLocallyUseCase
import com.obrono.gcloudbackup.domain.usecase.sharelink.GetSharedFilesUseCase
import com.obrono.gcloudbackup.domain.usecase.sharelink.HasLocalShareLinksDataUseCase
import com.obrono.gcloudbackup.domain.usecase.sharelink.ObserveOpenedSharedItemsUseCase
import com.obrono.gcloudbackup.domain.usecase.sharelink.ObserveUserSharedItemsUseCase
import com.obrono.gcloudbackup.domain.usecase.sharelink.RefreshOpenedItemsUseCase
import com.obrono.gcloudbackup.domain.usecase.sharelink.RemoveOpenedSharedItemUseCase
import com.obrono.gcloudbackup.domain.usecase.sharelink.SaveOpenedSharedItemUseCase
import com.obrono.gcloudbackup.domain.usecase.sharelink.SyncShareLinksUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.DownloadFilesWithManagerUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.GetDownloadLinkUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.GetLocalFilePathByIdUseCase
import com.obrono.gcloudbackup.domain.usecase.files.InitiateColdJobUseCase
import com.obrono.gcloudbackup.domain.usecase.files.IsFileColdStorageUseCase
import com.obrono.gcloudbackup.presentation.ServerSession
import com.obrono.gcloudbackup.presentation.ServerSession.Companion.awaitUntil
import com.obrono.gcloudbackup.presentation.ServerSession.Companion.unused
import com.obrono.gcloudbackup.presentation.sharedlinks.model.SharedLinkFilesUiState
import com.obrono.gcloudbackup.presentation.sharedlinks.model.SharedLinksUiState
import com.obrono.gcloudbackup.util.ErrorType
import com.obrono.gcloudbackup.util.UserSessionManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

/**
 * A link the owner deactivates leaves their shared-links list, and for someone who had opened it
 * the link is no longer available and drops out of their opened links.
 */
@RunWith(RobolectricTestRunner::class)
class ShareLinkDeactivationTest {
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

    private fun repo(s: ServerSession) = ShareLinkRepositoryImpl(
        s.api, s.db, s.db.sharedItemDao(), s.db.openedSharedItemDao(), UserSessionManager(s.getPreference, Gson()),
        s.getPreference, s.setPreference
    )

    private fun linksViewModel(s: ServerSession): SharedLinksViewModel {
        val r = repo(s)
        return SharedLinksViewModel(
            ObserveUserSharedItemsUseCase(r), HasLocalShareLinksDataUseCase(r), SyncShareLinksUseCase(r),
            DeactivateSharedItemUseCase(r, unused<AlbumRepository>()), DeleteShareLinkLocallyUseCase(r),
            ObserveOpenedSharedItemsUseCase(r), RemoveOpenedSharedItemUseCase(r),
            RefreshOpenedItemsUseCase(r, GetSharedFilesUseCase(r), AlbumsUseCase(unused<AlbumRepository>(), s.getPreference))
        )
    }

    private fun filesViewModel(s: ServerSession, token: String): Pair<SharedFilesViewModel, ShareLinkRepositoryImpl> {
        val r = repo(s)
        val files = unused<FileRepository>()
        return SharedFilesViewModel(
            s.context, SavedStateHandle(mapOf("token" to token)), GetSharedFilesUseCase(r),
            DownloadFilesWithManagerUseCase(
                s.context, GetDownloadLinkUseCase(files), GetLocalFilePathByIdUseCase(files),
                IsFileColdStorageUseCase(files), InitiateColdJobUseCase(files)
            ),
            SaveOpenedSharedItemUseCase(r), RemoveOpenedSharedItemUseCase(r), UserSessionManager(s.getPreference, Gson())
        ) to r
    }

    @Test
    fun deactivatedLinkLeavesOwnersListAndNoLongerOpensForOthers() {
        val ann = user("Ann")
        val bob = user("Bob")
        runBlocking { ann.getUserInfo(); bob.getUserInfo() }
        val photo = ann.uploadPhoto("IMG_1.jpg")
        val token = runBlocking { ann.api.createShareLink(CreateShareLinkRequest(listOf(photo))).shareToken }

        val links = linksViewModel(ann)
        awaitUntil { links.uiState.value is SharedLinksUiState.Success }
        val item = (links.uiState.value as SharedLinksUiState.Success).items.single()
        assertEquals(token, item.shareToken)
        assertTrue(item.isActive && item.isShareLink)

        val (opened, bobRepo) = filesViewModel(bob, token)
        awaitUntil { opened.uiState.value is SharedLinkFilesUiState.Success }
        assertEquals(listOf(photo), (opened.uiState.value as SharedLinkFilesUiState.Success).files.map { it.id })
        awaitUntil { runBlocking { bobRepo.observeOpenedSharedItems().first() }.map { it.shareToken } == listOf(token) }

        links.deactivateLink(item.id, item.type)
        awaitUntil { links.deactivateResult.value != null }
        assertEquals(SharedLinksViewModel.DeactivateResult.Success, links.deactivateResult.value)
        awaitUntil { links.uiState.value is SharedLinksUiState.Empty }

        opened.loadFiles()
        awaitUntil { opened.uiState.value is SharedLinkFilesUiState.Error }
        assertEquals(ErrorType.SHARE_LINK_NOT_FOUND, (opened.uiState.value as SharedLinkFilesUiState.Error).errorInfo?.type)
        awaitUntil { runBlocking { bobRepo.observeOpenedSharedItems().first() }.isEmpty() }
    }

    @Test
    fun deactivatingSomeoneElsesLinkFailsAndKeepsIt() {
        val ann = user("Ann")
        val bob = user("Bob")
        runBlocking { ann.getUserInfo(); bob.getUserInfo() }
        val photo = ann.uploadPhoto("IMG_1.jpg")
        val link = runBlocking { ann.api.createShareLink(CreateShareLinkRequest(listOf(photo))) }

        val bobLinks = linksViewModel(bob)
        awaitUntil { bobLinks.uiState.value !is SharedLinksUiState.Loading }
        bobLinks.deactivateLink(link.id, com.obrono.gcloudbackup.domain.model.SharedItemType.SHARE_LINK)
        awaitUntil { bobLinks.deactivateResult.value != null }
        assertTrue(bobLinks.deactivateResult.value is SharedLinksViewModel.DeactivateResult.Error)

        val annLinks = linksViewModel(ann)
        awaitUntil { annLinks.uiState.value is SharedLinksUiState.Success }
        assertTrue((annLinks.uiState.value as SharedLinksUiState.Success).items.single().isActive)
    }
}
