/*
 * Declares the closed set of navigation destinations as one sealed interface whose subtypes are
 * all marked @Serializable, so kotlinx.serialization can encode any destination, together with its
 * arguments, as the interface type. Destinations without arguments are data objects, and those
 * that need input are data classes whose constructor properties are the arguments. Parameters with
 * defaults may be left out when a destination is built, while the others must be supplied. Because
 * the interface is sealed, a when over Screen with no else branch must cover each subtype.
 */
package com.obrono.gcloudbackup.presentation.navigation

import kotlinx.serialization.Serializable

@Serializable
sealed interface Screen {

    @Serializable
    data class AddToAlbumDialog(val selectedPhotoIds: List<Long>, val sourceAlbumId: Long? = null) : Screen

    // About
    @Serializable
    data object AboutScreen : Screen

    @Serializable
    data object AdGate : Screen

    // AI & Sorting

    @Serializable
    data object AITab : Screen

    @Serializable
    data object AISearchResults : Screen

    @Serializable
    data object AIPhotoViewer : Screen



    /**
     * Every argument has a default, so AlbumDetails() with no arguments yields albumId 0, an empty
     * albumName and a null shareToken.
     */
    @Serializable
    data class AlbumDetails(
        val albumId: Long = 0,
        val albumName: String = "",
        val shareToken: String? = null
    ) : Screen

    /**
     * albumId is nullable but has no default, so callers must still pass it, even as null;
     * currentCoverPhotoId is also required, while selectedFileIds falls back to an empty list.
     */
    @Serializable
    data class AlbumCoverPhotoPicker(
        val albumId: Long?,
        val selectedFileIds: List<Long> = emptyList(),
        val currentCoverPhotoId: Long
    ) : Screen

    @Serializable
    data object AlbumsTab: Screen

    @Serializable
    data object ArchiveRestore: Screen

    @Serializable
    data object BackupScheduleScreen : Screen

    @Serializable
    data object BackupServiceTestScreen : Screen

    @Serializable
    data object BackupSettingsScreen : Screen

    /**
     * backupId defaults to null, so BackupSetup() can be built with no arguments.
     */
    @Serializable
    data class BackupSetup(val backupId: String? = null) : Screen

    @Serializable
    data class CallLogPreview(val fileId: Long, val fileName: String, val fileSize: Long) :
        Screen
    @Serializable
    data object CallLogsRestore : Screen

    /**
     * contactIndex is an Int, unlike the Long ids that the other routes take.
     */
    @Serializable data class ContactDetail(val contactIndex: Int) : Screen
    @Serializable data object ContactsRestore : Screen
    @Serializable data class ContactPreview(
        val fileId: Long,
        val fileName: String,
        val fileSize: Long,
    ) : Screen
    @Serializable data class ColdJobsDetails(val jobId: String) : Screen

    @Serializable
    data object DocumentsRestore : Screen

    /**
     * selectedFileIds is required even when allowEmptyAlbum is true, in which case an empty list
     * can be passed; allowEmptyAlbum defaults to false.
     */
    @Serializable
    data class CreateAlbum(
        val selectedFileIds: List<Long>,
        val allowEmptyAlbum: Boolean = false,
    ) : Screen

    /**
     * Both flags default to false, so DataSelection() turns neither on.
     */
    @Serializable
    data class DataSelection(
        val showBack: Boolean = false,
        val isFromAuth: Boolean = false,
    ) : Screen

    @Serializable
    data object DeleteAccountScreen : Screen

    @Serializable
    data object EarnFreeSpace : Screen

    @Serializable
    data object DevMenuScreen : Screen


    @Serializable
    data class EditAlbum(
        val albumId: Long,
        val albumName: String,
    ) : Screen

    // People destinations
    @Serializable
    data class EditPerson(
        val personId: Long,
        val thumbnailFileId: Long? = null,
        val personName: String? = null,
        val relationshipValue: Int = 0,
        val thumbnailUrl: String? = null,
    ) : Screen

    @Serializable
    data object FamilyPlan : Screen

    @Serializable
    data object FamilyPlanMember : Screen

    /**
     * LoadingScreen() with no argument leaves showDataSelectionAndSyncControls false.
     */
    @Serializable
    data class LoadingScreen(
        val showDataSelectionAndSyncControls: Boolean = false
    ) : Screen

    @Serializable
    data object LanguageSelectionScreen : Screen

    @Serializable
    data object ForgetPassword : Screen

    @Serializable
    data object Home : Screen

    @Serializable
    data object HomeTab : Screen

    @Serializable
    data object FamilyPlanNonMember : Screen

    /**
     * referralCode must be supplied here, whereas SignUp lets it default to null; isFromAuthFlow
     * defaults to false.
     */
    @Serializable
    data class JoinFamilyPlan(
        val referralCode: String,
        val isFromAuthFlow: Boolean = false
    ) : Screen

    @Serializable
    data object JoinFamilyPlanSuccess : Screen


    @Serializable
    data object Login : Screen
    @Serializable
    data object ManageDevicesScreen : Screen
    /**
     * Neither email nor verificationCode has a default, so both must be passed to build this
     * destination.
     */
    @Serializable
    data class NewPassword(
        val email: String,
        val verificationCode: String
    ) : Screen

    @Serializable
    data object ModelDownload : Screen

    // restore

    @Serializable
    data object MusicRestore : Screen

    @Serializable
    data object MessagesRestore : Screen

    @Serializable
    data object MessageThreadDetail : Screen

    @Serializable
    data class MessagePreview(
        val fileId: Long,
        val fileName: String,
        val fileSize: Long,
    ) : Screen

    @Serializable
    data object PasswordResetSuccess : Screen

    @Serializable
    data object PermissionList : Screen

    @Serializable
    data object PermissionManagement : Screen

    @Serializable
    data object PermissionOverview : Screen

    /**
     * needsDataSelection defaults to false, so PermissionWizard() leaves it off.
     */
    @Serializable
    data class PermissionWizard(val needsDataSelection: Boolean = false) : Screen

    @Serializable
    data object NotificationScreen : Screen

    @Serializable
    data class NotificationDetailsScreen(
        val notificationId: String
    ) : Screen

    @Serializable
    data object PeopleScreen : Screen

    @Serializable
    data object Restore : Screen

    @Serializable
    data class PersonDetail(val personId: Long) : Screen

    /**
     * fromScreen is a plain nullable String rather than a Screen value, and it defaults to null.
     */
    @Serializable
    data class Permissions(val fromScreen: String? = null) : Screen

    @Serializable
    data class ResetPassword(val email: String) : Screen

    @Serializable
    data class SelectThumbnail(val personId: Long) : Screen


    @Serializable data object Files : Screen

    @Serializable data object Settings : Screen

    // Shared links
    @Serializable data object SharedLinks : Screen

    /**
     * Both shareLinkId and filesCount have no default and must be passed together.
     */
    @Serializable data class SharedLinkFiles(val shareLinkId: Long, val filesCount: Int) : Screen

    @Serializable data class SharedLinkByToken(val token: String) : Screen

    @Serializable data object Splash : Screen

    /**
     * referralCode is optional here and defaults to null when omitted.
     */
    @Serializable data class SignUp(val referralCode: String? = null) : Screen


    @Serializable
    data object Welcome : Screen

    /**
     * fromLeftMenu defaults to false, so Store() with no arguments leaves it off.
     */
    @Serializable
    data class Store(val fromLeftMenu: Boolean = false) : Screen

    @Serializable
    data object UserStatisticsScreen : Screen

    @Serializable
    data object StoragePermission : Screen

    @Serializable
    data class SuggestedFacesScreen(val faceId: Long) : Screen

    @Serializable
    data class UnmergeFaces(val primaryFaceId: Long) : Screen

    @Serializable
    data object StatisticsTab : Screen
}
