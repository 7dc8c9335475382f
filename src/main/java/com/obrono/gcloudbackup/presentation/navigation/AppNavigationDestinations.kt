package com.obrono.gcloudbackup.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.obrono.gcloudbackup.presentation.navigation.viewmodel.DeepLinkViewModel
import com.obrono.gcloudbackup.util.AccountErrorManager
import com.obrono.gcloudbackup.util.LogHelper
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.MutableStateFlow

// The content of each AppNavigation destination: each function below hands the destination's back
// stack entry to the class or function that draws it.

/**
 * The back stack entry of the destination being composed. NavHost provides each destination's
 * entry as its view model store owner.
 */
@Composable
private fun currentEntry(): NavBackStackEntry = LocalViewModelStoreOwner.current as NavBackStackEntry

@Composable
internal fun AnimatedContentScope.welcomeScreen(navController: NavHostController) =
    WelcomeRoute(navController)(this, currentEntry())

@Composable
internal fun AnimatedContentScope.loginScreen(navController: NavHostController, accountErrorManager: AccountErrorManager) =
    LoginRouteContent(accountErrorManager, navController)(this, currentEntry())

@Composable
internal fun AnimatedContentScope.forgetPasswordScreen(navController: NavHostController) =
    ForgetPasswordRoute(navController)(this, currentEntry())

@Composable
internal fun resetPasswordScreen(navController: NavHostController) =
    ResetPasswordDestination(navController)(currentEntry())

@Composable
internal fun AnimatedContentScope.newPasswordScreen(navController: NavHostController) =
    NewPasswordDestination(navController)(this, currentEntry())

@Composable
internal fun AnimatedContentScope.passwordResetSuccessScreen(navController: NavHostController) =
    with(PasswordResetSuccessComposable(navController)) { invoke(currentEntry()) }

@Composable
internal fun AnimatedContentScope.signUpScreen(navController: NavHostController, accountErrorManager: AccountErrorManager) =
    with(AuthFlowDestination(navController, accountErrorManager)) { invoke(currentEntry()) }

@Composable
internal fun AnimatedContentScope.loadingScreen(
    navController: NavHostController,
    deepLinkViewModel: DeepLinkViewModel,
    appNavigationViewModel: AppNavigationViewModel
) = AppNavigationLoadingScreenContent(navController, deepLinkViewModel, appNavigationViewModel, this, currentEntry())

@Composable
internal fun AnimatedContentScope.permissionWizardScreen(
    deepLinkViewModel: DeepLinkViewModel,
    appNavigationViewModel: AppNavigationViewModel,
    navController: NavHostController
) = PermissionWizardRoute(deepLinkViewModel, appNavigationViewModel, navController)(this, currentEntry())

@Composable
internal fun AnimatedContentScope.backupSetupScreen() =
    ComposableSingletons.AppNavigationLambdas.backupSetupDestination(this, currentEntry())

@Composable
internal fun AnimatedContentScope.permissionOverviewScreen() =
    ComposableSingletons.AppNavigationLambdas.permissionOverviewDestination(this, currentEntry())

@Composable
internal fun AnimatedContentScope.permissionListScreen() =
    ComposableSingletons.AppNavigationLambdas.permissionListDestination(this, currentEntry())

@Composable
internal fun AnimatedContentScope.backupServiceTestScreen() =
    ComposableSingletons.AppNavigationLambdas.backupServiceTestDestination(this, currentEntry())

@Composable
internal fun AnimatedContentScope.aboutScreen() =
    ComposableSingletons.AppNavigationLambdas.aboutDestination(this, currentEntry())

@Composable
internal fun AnimatedContentScope.adGateScreen(navController: NavHostController) =
    AdGateRoute(navController)(this, currentEntry())

@Composable
internal fun AnimatedContentScope.homeScreen(
    navController: NavHostController,
    logHelper: LogHelper,
    deepLinkViewModel: DeepLinkViewModel,
    appNavigationViewModel: AppNavigationViewModel,
    addToAlbumDialogState: Ref.ObjectRef<MutableState<Boolean>>,
    currentAlbumId: MutableStateFlow<Long?>,
    homeFlag: MutableStateFlow<Boolean>,
    sharedFlag: MutableStateFlow<Boolean>
) = with(
    HomeDestinationContent(
        navController, logHelper, deepLinkViewModel, appNavigationViewModel,
        addToAlbumDialogState, currentAlbumId, homeFlag, sharedFlag
    )
) { invoke(currentEntry()) }

@Composable
internal fun AnimatedContentScope.settingsScreen(navController: NavHostController) =
    with(SettingsDestination(navController)) { SettingsRoute(currentEntry()) }

@Composable
internal fun AnimatedContentScope.dataSelectionScreen(navController: NavHostController) =
    with(DataSelectionDestination(navController)) { DataSelectionRoute(currentEntry()) }

@Composable
internal fun AnimatedContentScope.modelDownloadScreen(navController: NavHostController) =
    with(ModelDownloadDestination(navController)) { ModelDownloadRoute(currentEntry()) }

@Composable
internal fun AnimatedContentScope.familyPlanScreen(navController: NavHostController) =
    with(FamilyPlanDestination(navController)) { FamilyPlanRoute(currentEntry()) }

@Composable
internal fun AnimatedContentScope.familyPlanMemberScreen(navController: NavHostController) =
    with(FamilyPlanMemberDestination(navController)) { FamilyPlanMemberRoute(currentEntry()) }

@Composable
internal fun AnimatedContentScope.familyPlanNonMemberScreen(navController: NavHostController, sharedFlag: MutableStateFlow<Boolean>) =
    FamilyPlanNonMemberContent(navController, sharedFlag)(this, currentEntry())

@Composable
internal fun AnimatedContentScope.joinFamilyPlanScreen(navController: NavHostController) =
    with(JoinFamilyPlanDestination(navController)) { Content(currentEntry()) }

@Composable
internal fun AnimatedContentScope.joinFamilyPlanSuccessScreen(navController: NavHostController) =
    with(JoinSuccessDestination(navController)) { Content(currentEntry()) }

@Composable
internal fun AnimatedContentScope.earnFreeSpaceScreen(navController: NavHostController) =
    with(EarnFreeSpaceDestination(navController)) { Content(currentEntry()) }

@Composable
internal fun AnimatedContentScope.sharedLinksScreen(navController: NavHostController) =
    with(SharedLinksDestination(navController)) { Content(currentEntry()) }

@Composable
internal fun AnimatedContentScope.sharedLinkFilesScreen(navController: NavHostController) =
    with(SharedLinkFilesDestination(navController)) { Content(currentEntry()) }

@Composable
internal fun AnimatedContentScope.sharedLinkByTokenScreen(navController: NavHostController) =
    with(SharedLinkByTokenDestination(navController)) { Content(currentEntry()) }

@Composable
internal fun AnimatedContentScope.aiSearchResultsScreen(navController: NavHostController) =
    with(AISearchResultsDestination(navController)) { invoke(currentEntry()) }

@Composable
internal fun AnimatedContentScope.aiPhotoViewerScreen(navController: NavHostController) =
    with(AIPhotoViewerDestination(navController)) { invoke(currentEntry()) }

@Composable
internal fun AnimatedContentScope.peopleScreen(navController: NavHostController) =
    with(PeopleDestination(navController)) { invoke(currentEntry()) }

@Composable
internal fun AnimatedContentScope.personDetailScreen(navController: NavHostController) =
    PersonDetailRoute(currentEntry(), navController)

@Composable
internal fun AnimatedContentScope.editPersonScreen(navController: NavHostController) =
    with(EditPersonDestination(navController)) { invoke(currentEntry()) }

@Composable
internal fun AnimatedContentScope.selectThumbnailScreen(navController: NavHostController) =
    with(SelectThumbnailDestination(navController)) { invoke(currentEntry()) }

@Composable
internal fun AnimatedContentScope.suggestedFacesScreen(navController: NavHostController) =
    with(SuggestedFacesDestination(navController)) { invoke(currentEntry()) }

@Composable
internal fun AnimatedContentScope.unmergeFacesScreen(navController: NavHostController) =
    with(UnmergeFacesDestination(navController)) { invoke(currentEntry()) }

@Composable
internal fun restoreScreen(navController: NavHostController) =
    RestoreScreenDestination(navController)(currentEntry())

@Composable
internal fun archiveRestoreScreen(navController: NavHostController) =
    ArchiveRestoreDestination(navController)(currentEntry())

@Composable
internal fun coldJobsDetailsScreen(navController: NavHostController) =
    ColdJobsDetailsDestination(navController)(currentEntry())

@Composable
internal fun contactsRestoreScreen(navController: NavHostController) =
    ContactsRestoreDestination(navController)(currentEntry())

@Composable
internal fun contactPreviewScreen(navController: NavHostController) =
    ContactPreviewDestination(navController)(currentEntry())

@Composable
internal fun AnimatedContentScope.contactDetailScreen(navController: NavHostController) =
    with(ContactDetailDestination(navController)) { Content(currentEntry()) }

@Composable
internal fun AnimatedContentScope.callLogsRestoreScreen(navController: NavHostController) =
    with(CallLogsRestoreDestination(navController)) { Content(currentEntry()) }

@Composable
internal fun AnimatedContentScope.callLogPreviewScreen(navController: NavHostController) =
    with(CallLogPreviewDestination(navController)) { Content(currentEntry()) }

@Composable
internal fun AnimatedContentScope.messagesRestoreScreen(navController: NavHostController) =
    with(MessagesRestoreDestination(navController)) { Content(currentEntry()) }

@Composable
internal fun AnimatedContentScope.messagePreviewScreen(navController: NavHostController) =
    with(MessagePreviewDestination(navController)) { Content(currentEntry()) }

@Composable
internal fun AnimatedContentScope.messageThreadDetailScreen(navController: NavHostController) =
    with(MessageThreadDetailDestination(navController)) { Content(currentEntry()) }

@Composable
internal fun AnimatedContentScope.documentsRestoreScreen(navController: NavHostController) =
    DocumentsRestoreDestination(navController)(this, currentEntry())

@Composable
internal fun AnimatedContentScope.musicRestoreScreen(navController: NavHostController) =
    MusicRestoreDestination(navController)(this, currentEntry())

@Composable
internal fun AnimatedContentScope.backupSettingsScreen(navController: NavHostController) =
    BackupSettingsDestination(navController)(this, currentEntry())

@Composable
internal fun AnimatedContentScope.languageSelectionScreen(navController: NavHostController) =
    LanguageSelectionDestination(navController)(this, currentEntry())

@Composable
internal fun AnimatedContentScope.backupScheduleScreen(navController: NavHostController) =
    BackupScheduleDestination(navController)(this, currentEntry())

@Composable
internal fun AnimatedContentScope.permissionManagementScreen(navController: NavHostController) =
    PermissionManagementDestination(navController)(this, currentEntry())

@Composable
internal fun AnimatedContentScope.userStatisticsScreen(navController: NavHostController, sharedFlag: MutableStateFlow<Boolean>) =
    StatisticsDestination(navController, sharedFlag)(this, currentEntry())

@Composable
internal fun AnimatedContentScope.notificationScreen(navController: NavHostController, sharedFlag: MutableStateFlow<Boolean>) =
    with(NotificationScreenComposable(navController, sharedFlag)) { invoke(currentEntry()) }

@Composable
internal fun AnimatedContentScope.notificationDetailsScreen(navController: NavHostController, sharedFlag: MutableStateFlow<Boolean>) =
    with(NotificationDetailsComposable(navController, sharedFlag)) { invoke(currentEntry()) }

@Composable
internal fun AnimatedContentScope.manageDevicesScreen(navController: NavHostController) =
    with(ManageDevicesComposable(navController)) { invoke(currentEntry()) }

@Composable
internal fun AnimatedContentScope.deleteAccountScreen(navController: NavHostController) =
    with(DeleteAccountComposable(navController)) { invoke(currentEntry()) }

@Composable
internal fun AnimatedContentScope.devMenuScreen(navController: NavHostController) =
    with(DevMenuComposable(navController)) { invoke(currentEntry()) }

@Composable
internal fun AnimatedContentScope.storagePermissionScreen(navController: NavHostController) =
    with(StoragePermissionComposable(navController)) { invoke(currentEntry()) }

@Composable
internal fun AnimatedContentScope.albumDetailsScreen(navController: NavHostController, currentAlbumId: MutableStateFlow<Long?>) =
    AlbumDetailsRoute(navController, currentAlbumId)(this, currentEntry())

@Composable
internal fun AnimatedContentScope.editAlbumScreen(navController: NavHostController, currentAlbumId: MutableStateFlow<Long?>) =
    EditAlbumRoute(navController, currentAlbumId)(this, currentEntry())

@Composable
internal fun addToAlbumDialogScreen(navController: NavHostController, addToAlbumDialogState: Ref.ObjectRef<MutableState<Boolean>>) =
    AddToAlbumDialogRoute(navController, addToAlbumDialogState)(currentEntry())

@Composable
internal fun AnimatedContentScope.createAlbumScreen(navController: NavHostController, addToAlbumDialogState: Ref.ObjectRef<MutableState<Boolean>>) =
    CreateAlbumDestination(currentEntry(), navController, addToAlbumDialogState)

@Composable
internal fun AnimatedContentScope.albumCoverPhotoPickerScreen(navController: NavHostController) =
    AlbumCoverPhotoPickerDestination(currentEntry(), navController)
