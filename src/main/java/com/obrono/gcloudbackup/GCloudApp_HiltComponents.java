/*
 * Declares the Dagger component tree Hilt uses to inject this app, from one application-wide root
 * down to per-view children. SingletonC is the root, and each child is attached through a small
 * module whose subcomponents attribute names it: SingletonC holds ActivityRetainedC and ServiceC,
 * ActivityRetainedC holds ActivityC and ViewModelC, ActivityC holds FragmentC and ViewC, and
 * FragmentC holds ViewWithFragmentC. A child sees every binding of its ancestors but not the
 * reverse, and each scope annotation means one shared instance per live component at that level.
 * Android objects reach the graph through the injector and entry-point interfaces each component
 * implements.
 */
package com.obrono.gcloudbackup;

import androidx.hilt.work.HiltWrapper_WorkerFactoryModule;

import com.obrono.gcloudbackup.ai.worker.ModelDownloadWorker_HiltModule;
import com.obrono.gcloudbackup.ai.worker.ModelUpdateWorker_HiltModule;
import com.obrono.gcloudbackup.application.di.AIModule;
import com.obrono.gcloudbackup.application.di.AppModule;
import com.obrono.gcloudbackup.application.di.BackupSystemModule;
import com.obrono.gcloudbackup.application.di.CacheModule;
import com.obrono.gcloudbackup.application.di.DatabaseModule;
import com.obrono.gcloudbackup.application.di.LocaleModule;
import com.obrono.gcloudbackup.application.di.NetworkModule;
import com.obrono.gcloudbackup.application.di.PreferenceModule;
import com.obrono.gcloudbackup.application.di.RepositoryModule;
import com.obrono.gcloudbackup.application.di.TrackerModule;
import com.obrono.gcloudbackup.application.di.UpdateModule;
import com.obrono.gcloudbackup.application.di.WorkManagerModule;
import com.obrono.gcloudbackup.managers.store_purchase_manager.SubmitPurchaseWorker_HiltModule;
import com.obrono.gcloudbackup.presentation.MainActivityViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.ai.viewmodel.AIChatViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.ai.viewmodel.AISearchResultsViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.ai.viewmodel.EditPersonViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.ai.viewmodel.ModelDownloadViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.ai.viewmodel.PeopleViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.ai.viewmodel.PersonDetailViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.ai.viewmodel.SelectThumbnailViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.ai.viewmodel.SuggestedFacesViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.ai.viewmodel.UnmergeFacesViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumDetailsViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumsViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.archive.viewmodel.ArchiveRestoreViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.archive.viewmodel.ColdJobsDetailsViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.auth.forget_password.viewmodel.ForgetPasswordViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.auth.forget_password.viewmodel.NewPasswordViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.auth.forget_password.viewmodel.ResetPasswordViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.auth.loading.viewmodel.EnhancedLoadingViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.auth.loading.viewmodel.LoadingViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.auth.permissions.CondensedPermissionWizardViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.auth.permissions.PermissionWizardViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.auth.permissions.legacy.LegacyPermissionWizardViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.auth.signin.viewmodel.LoginViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.auth.signup.viewmodel.SignUpViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.components.AccountErrorOverlayViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.components.ForceUpdateViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.components.NoInternetOverlayManagerViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.components.NoInternetOverlayViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.data_selection.viewmodel.DataSelectionAdViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.data_selection.viewmodel.DataSelectionViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.devices.viewmodel.ManageDevicesViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.earn.viewmodel.EarnFreeSpaceViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.familyplan.viewmodel.FamilyPlanViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.familyplan.viewmodel.JoinFamilyPlanViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeBackgroundSyncViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeBottomNavOverlayViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.home.viewmodel.NavigationDrawerViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.navigation.AppNavigationViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.navigation.viewmodel.DeepLinkViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.notifications.viewmodel.NotificationDetailsViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.notifications.viewmodel.NotificationViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.photoviewer.PhotoViewerViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.restore.viewmodel.CallLogPreviewAdViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.restore.viewmodel.CallLogPreviewViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.restore.viewmodel.CallLogsRestoreViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.restore.viewmodel.ContactDetailAdViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.restore.viewmodel.ContactPreviewAdViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.restore.viewmodel.ContactPreviewViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.restore.viewmodel.ContactsRestoreViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.restore.viewmodel.DocumentsRestoreAdViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.restore.viewmodel.DocumentsRestoreViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.restore.viewmodel.MessagePreviewAdViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.restore.viewmodel.MessagePreviewViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.restore.viewmodel.MessageThreadDetailAdViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.restore.viewmodel.MessagesRestoreViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.restore.viewmodel.MusicRestoreViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.restore.viewmodel.RestoreViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.service.SyncForegroundService_GeneratedInjector;
import com.obrono.gcloudbackup.presentation.service.viewmodel.BackupViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.settings.viewmodel.BackupScheduleViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.settings.viewmodel.BackupSettingsViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.settings.viewmodel.DeleteAccountViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.settings.viewmodel.DevMenuViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.settings.viewmodel.LanguageSelectionViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.settings.viewmodel.PermissionManagementViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.settings.viewmodel.SettingsViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.sharedlinks.viewmodel.SharedFilesViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.sharedlinks.viewmodel.SharedLinksViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.splash.viewmodel.SplashAdViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.splash.viewmodel.SplashViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.statistics.viewmodel.StatisticsViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.store.viewmodel.RefactoredStoreViewModel_HiltModules;
import com.obrono.gcloudbackup.presentation.store.viewmodel.StoreViewModel_HiltModules;
import com.obrono.gcloudbackup.receiver.AlarmPermissionReceiver_GeneratedInjector;
import com.obrono.gcloudbackup.receiver.BackupAlarmReceiver_GeneratedInjector;
import com.obrono.gcloudbackup.receiver.BackupCancellationReceiver_GeneratedInjector;
import com.obrono.gcloudbackup.receiver.EnhancedBackupAlarmReceiver_GeneratedInjector;
import com.obrono.gcloudbackup.receiver.EnhancedBootReceiver;
import com.obrono.gcloudbackup.service.MyFirebaseMessagingService_GeneratedInjector;
import com.obrono.gcloudbackup.worker.AppInitializationWorker_HiltModule;
import com.obrono.gcloudbackup.worker.BackupWorker_HiltModule;
import com.obrono.gcloudbackup.worker.FcmTokenUpdateWorker_HiltModule;
import com.obrono.gcloudbackup.worker.RestoreSchedulesWorker_HiltModule;
import com.obrono.gcloudbackup.worker.SyncFilesWorker_HiltModule;

import dagger.Binds;
import dagger.Component;
import dagger.Module;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

/**
 * Only a holder for the nested components and modules. Adding an injected Android class or a new
 * Hilt view model means adding its injector interface or its modules to the matching component
 * here, keeping each in the level whose lifetime fits it.
 */
public final class GCloudApp_HiltComponents {
  /**
   * Private and uncalled, so the holder is never instantiated; callers only use the nested types.
   */
  private GCloudApp_HiltComponents() {
  }

  /**
   * Leaf component for views created inside a fragment, attached to FragmentC, so its bindings may
   * draw on fragment, activity, retained and singleton levels. It lists no modules and no
   * injector, so it adds no bindings of its own. It shares ViewScoped with ViewC, which is allowed
   * because the two sit on separate branches and never nest.
   */
  @Subcomponent
  @dagger.hilt.android.scopes.ViewScoped
  public static abstract class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    /**
     * Dagger supplies the implementation. Extending Hilt's ViewWithFragmentComponentBuilder lets
     * the view component manager ask for the generic builder type, which
     * ViewWithFragmentCBuilderModule maps onto this one.
     */
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Per-fragment component, made a child of ActivityC by FragmentCBuilderModule. It installs
   * ViewWithFragmentCBuilderModule so views inside a fragment get their own child, and it exposes
   * that builder through ViewWithFragmentComponentBuilderEntryPoint. FragmentEntryPoint hands the
   * default view-model factory to fragments. No fragment member injector is listed, so no fragment
   * class is field-injected from this component.
   */
  @Subcomponent(
      modules = {
          ViewWithFragmentCBuilderModule.class
      }
  )
  @dagger.hilt.android.scopes.FragmentScoped
  public static abstract class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint, ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    // The fragment component manager requests the builder through
    // FragmentComponentBuilderEntryPoint on ActivityC. Any setters declared by the base interface
    // must be filled before build().
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Per-view component for views attached directly to an activity rather than through a fragment,
   * made a child of ActivityC by ViewCBuilderModule. Like ViewWithFragmentC it installs no modules
   * and injects no class of its own.
   */
  @Subcomponent
  @dagger.hilt.android.scopes.ViewScoped
  public static abstract class ViewC implements ViewComponent, GeneratedComponent {
    /**
     * Served to the view component manager via ViewComponentBuilderEntryPoint on ActivityC, and
     * bound to the generic type by ViewCBuilderModule.
     */
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * One of these is built for each Hilt view model as a child of ActivityRetainedC, so a view
   * model can depend on retained and singleton bindings but not on activity- or fragment-scoped
   * ones. Each BindsModule here supplies one view model's binding, and
   * ViewModelFactoriesEntryPoint is how HiltViewModelFactory pulls those providers out. Every view
   * model named here also has its KeyModule in ActivityRetainedC; a new view model needs both
   * entries, and the two lists must stay paired.
   */
  @Subcomponent(
      modules = {
          AIChatViewModel_HiltModules.BindsModule.class,
          AISearchResultsViewModel_HiltModules.BindsModule.class,
          AccountErrorOverlayViewModel_HiltModules.BindsModule.class,
          AlbumDetailsViewModel_HiltModules.BindsModule.class,
          AlbumsViewModel_HiltModules.BindsModule.class,
          AppNavigationViewModel_HiltModules.BindsModule.class,
          ArchiveRestoreViewModel_HiltModules.BindsModule.class,
          BackupScheduleViewModel_HiltModules.BindsModule.class,
          BackupSettingsViewModel_HiltModules.BindsModule.class,
          BackupViewModel_HiltModules.BindsModule.class,
          CallLogPreviewAdViewModel_HiltModules.BindsModule.class,
          CallLogPreviewViewModel_HiltModules.BindsModule.class,
          CallLogsRestoreViewModel_HiltModules.BindsModule.class,
          ColdJobsDetailsViewModel_HiltModules.BindsModule.class,
          CondensedPermissionWizardViewModel_HiltModules.BindsModule.class,
          ContactDetailAdViewModel_HiltModules.BindsModule.class,
          ContactPreviewAdViewModel_HiltModules.BindsModule.class,
          ContactPreviewViewModel_HiltModules.BindsModule.class,
          ContactsRestoreViewModel_HiltModules.BindsModule.class,
          DataSelectionAdViewModel_HiltModules.BindsModule.class,
          DataSelectionViewModel_HiltModules.BindsModule.class,
          DeepLinkViewModel_HiltModules.BindsModule.class,
          DeleteAccountViewModel_HiltModules.BindsModule.class,
          DevMenuViewModel_HiltModules.BindsModule.class,
          DocumentsRestoreAdViewModel_HiltModules.BindsModule.class,
          DocumentsRestoreViewModel_HiltModules.BindsModule.class,
          EarnFreeSpaceViewModel_HiltModules.BindsModule.class,
          EditPersonViewModel_HiltModules.BindsModule.class,
          EnhancedLoadingViewModel_HiltModules.BindsModule.class,
          FamilyPlanViewModel_HiltModules.BindsModule.class,
          ForceUpdateViewModel_HiltModules.BindsModule.class,
          ForgetPasswordViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          HomeBackgroundSyncViewModel_HiltModules.BindsModule.class,
          HomeBottomNavOverlayViewModel_HiltModules.BindsModule.class,
          HomeTabViewModel_HiltModules.BindsModule.class,
          HomeViewModel_HiltModules.BindsModule.class,
          JoinFamilyPlanViewModel_HiltModules.BindsModule.class,
          LanguageSelectionViewModel_HiltModules.BindsModule.class,
          LegacyPermissionWizardViewModel_HiltModules.BindsModule.class,
          LoadingViewModel_HiltModules.BindsModule.class,
          LoginViewModel_HiltModules.BindsModule.class,
          MainActivityViewModel_HiltModules.BindsModule.class,
          ManageDevicesViewModel_HiltModules.BindsModule.class,
          MessagePreviewAdViewModel_HiltModules.BindsModule.class,
          MessagePreviewViewModel_HiltModules.BindsModule.class,
          MessageThreadDetailAdViewModel_HiltModules.BindsModule.class,
          MessagesRestoreViewModel_HiltModules.BindsModule.class,
          ModelDownloadViewModel_HiltModules.BindsModule.class,
          MusicRestoreViewModel_HiltModules.BindsModule.class,
          NavigationDrawerViewModel_HiltModules.BindsModule.class,
          NewPasswordViewModel_HiltModules.BindsModule.class,
          NoInternetOverlayManagerViewModel_HiltModules.BindsModule.class,
          NoInternetOverlayViewModel_HiltModules.BindsModule.class,
          NotificationDetailsViewModel_HiltModules.BindsModule.class,
          NotificationViewModel_HiltModules.BindsModule.class,
          PeopleViewModel_HiltModules.BindsModule.class,
          PermissionManagementViewModel_HiltModules.BindsModule.class,
          PermissionWizardViewModel_HiltModules.BindsModule.class,
          PersonDetailViewModel_HiltModules.BindsModule.class,
          PhotoViewerViewModel_HiltModules.BindsModule.class,
          RefactoredStoreViewModel_HiltModules.BindsModule.class,
          ResetPasswordViewModel_HiltModules.BindsModule.class,
          RestoreViewModel_HiltModules.BindsModule.class,
          SelectThumbnailViewModel_HiltModules.BindsModule.class,
          SettingsViewModel_HiltModules.BindsModule.class,
          SharedFilesViewModel_HiltModules.BindsModule.class,
          SharedLinksViewModel_HiltModules.BindsModule.class,
          SignUpViewModel_HiltModules.BindsModule.class,
          SplashAdViewModel_HiltModules.BindsModule.class,
          SplashViewModel_HiltModules.BindsModule.class,
          StatisticsViewModel_HiltModules.BindsModule.class,
          StoreViewModel_HiltModules.BindsModule.class,
          SuggestedFacesViewModel_HiltModules.BindsModule.class,
          UnmergeFacesViewModel_HiltModules.BindsModule.class
      }
  )
  @dagger.hilt.android.scopes.ViewModelScoped
  public static abstract class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
    // Obtained through ViewModelComponentBuilder, which ViewModelCBuilderModule binds.
    // HiltViewModelFactory fills the base interface's setters for each new view model before
    // calling build(), so ViewModelScoped objects are never shared between two view models.
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Per-activity component, child of ActivityRetainedC. MainActivity_GeneratedInjector is the only
   * member injector listed, so MainActivity is the one activity this tree field-injects; the other
   * interfaces are factory and builder hooks. FragmentCBuilderModule and ViewCBuilderModule make
   * FragmentC and ViewC its children, and the matching entry points let fragment and view managers
   * reach those builders from an activity instance.
   */
  @Subcomponent(
      modules = {
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class,
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class
      }
  )
  @dagger.hilt.android.scopes.ActivityScoped
  public static abstract class ActivityC implements MainActivity_GeneratedInjector, ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint, HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent {
    // ActivityComponentManager gets this builder through ActivityComponentBuilderEntryPoint on
    // ActivityRetainedC. Each activity component is therefore built from the retained component
    // that outlives it.
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Survives configuration changes such as rotation, so bindings scoped here outlive any single
   * ActivityC. It is the parent of both ActivityC and ViewModelC, which is why an activity and its
   * view models can share instances held here. It carries each view model's KeyModule, one for one
   * with the BindsModule list in ViewModelC. It also holds the builder modules for its two
   * children and Hilt's retained-lifecycle and saved-state modules.
   */
  @Subcomponent(
      modules = {
          AIChatViewModel_HiltModules.KeyModule.class,
          AISearchResultsViewModel_HiltModules.KeyModule.class,
          AccountErrorOverlayViewModel_HiltModules.KeyModule.class,
          AlbumDetailsViewModel_HiltModules.KeyModule.class,
          AlbumsViewModel_HiltModules.KeyModule.class,
          AppNavigationViewModel_HiltModules.KeyModule.class,
          ArchiveRestoreViewModel_HiltModules.KeyModule.class,
          BackupScheduleViewModel_HiltModules.KeyModule.class,
          BackupSettingsViewModel_HiltModules.KeyModule.class,
          BackupViewModel_HiltModules.KeyModule.class,
          CallLogPreviewAdViewModel_HiltModules.KeyModule.class,
          CallLogPreviewViewModel_HiltModules.KeyModule.class,
          CallLogsRestoreViewModel_HiltModules.KeyModule.class,
          ColdJobsDetailsViewModel_HiltModules.KeyModule.class,
          CondensedPermissionWizardViewModel_HiltModules.KeyModule.class,
          ContactDetailAdViewModel_HiltModules.KeyModule.class,
          ContactPreviewAdViewModel_HiltModules.KeyModule.class,
          ContactPreviewViewModel_HiltModules.KeyModule.class,
          ContactsRestoreViewModel_HiltModules.KeyModule.class,
          DataSelectionAdViewModel_HiltModules.KeyModule.class,
          DataSelectionViewModel_HiltModules.KeyModule.class,
          DeepLinkViewModel_HiltModules.KeyModule.class,
          DeleteAccountViewModel_HiltModules.KeyModule.class,
          DevMenuViewModel_HiltModules.KeyModule.class,
          DocumentsRestoreAdViewModel_HiltModules.KeyModule.class,
          DocumentsRestoreViewModel_HiltModules.KeyModule.class,
          EarnFreeSpaceViewModel_HiltModules.KeyModule.class,
          EditPersonViewModel_HiltModules.KeyModule.class,
          EnhancedLoadingViewModel_HiltModules.KeyModule.class,
          FamilyPlanViewModel_HiltModules.KeyModule.class,
          ForceUpdateViewModel_HiltModules.KeyModule.class,
          ForgetPasswordViewModel_HiltModules.KeyModule.class,
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_SavedStateHandleModule.class,
          HomeBackgroundSyncViewModel_HiltModules.KeyModule.class,
          HomeBottomNavOverlayViewModel_HiltModules.KeyModule.class,
          HomeTabViewModel_HiltModules.KeyModule.class,
          HomeViewModel_HiltModules.KeyModule.class,
          JoinFamilyPlanViewModel_HiltModules.KeyModule.class,
          LanguageSelectionViewModel_HiltModules.KeyModule.class,
          LegacyPermissionWizardViewModel_HiltModules.KeyModule.class,
          LoadingViewModel_HiltModules.KeyModule.class,
          LoginViewModel_HiltModules.KeyModule.class,
          MainActivityViewModel_HiltModules.KeyModule.class,
          ManageDevicesViewModel_HiltModules.KeyModule.class,
          MessagePreviewAdViewModel_HiltModules.KeyModule.class,
          MessagePreviewViewModel_HiltModules.KeyModule.class,
          MessageThreadDetailAdViewModel_HiltModules.KeyModule.class,
          MessagesRestoreViewModel_HiltModules.KeyModule.class,
          ModelDownloadViewModel_HiltModules.KeyModule.class,
          MusicRestoreViewModel_HiltModules.KeyModule.class,
          NavigationDrawerViewModel_HiltModules.KeyModule.class,
          NewPasswordViewModel_HiltModules.KeyModule.class,
          NoInternetOverlayManagerViewModel_HiltModules.KeyModule.class,
          NoInternetOverlayViewModel_HiltModules.KeyModule.class,
          NotificationDetailsViewModel_HiltModules.KeyModule.class,
          NotificationViewModel_HiltModules.KeyModule.class,
          PeopleViewModel_HiltModules.KeyModule.class,
          PermissionManagementViewModel_HiltModules.KeyModule.class,
          PermissionWizardViewModel_HiltModules.KeyModule.class,
          PersonDetailViewModel_HiltModules.KeyModule.class,
          PhotoViewerViewModel_HiltModules.KeyModule.class,
          RefactoredStoreViewModel_HiltModules.KeyModule.class,
          ResetPasswordViewModel_HiltModules.KeyModule.class,
          RestoreViewModel_HiltModules.KeyModule.class,
          SelectThumbnailViewModel_HiltModules.KeyModule.class,
          SettingsViewModel_HiltModules.KeyModule.class,
          SharedFilesViewModel_HiltModules.KeyModule.class,
          SharedLinksViewModel_HiltModules.KeyModule.class,
          SignUpViewModel_HiltModules.KeyModule.class,
          SplashAdViewModel_HiltModules.KeyModule.class,
          SplashViewModel_HiltModules.KeyModule.class,
          StatisticsViewModel_HiltModules.KeyModule.class,
          StoreViewModel_HiltModules.KeyModule.class,
          SuggestedFacesViewModel_HiltModules.KeyModule.class,
          UnmergeFacesViewModel_HiltModules.KeyModule.class
      }
  )
  @dagger.hilt.android.scopes.ActivityRetainedScoped
  public static abstract class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    // Bound by ActivityRetainedCBuilderModule inside SingletonC. It is handed out through the
    // ActivityRetainedComponentBuilderEntryPoint that SingletonC implements.
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Per-service component, child of SingletonC. Its two member injectors mean
   * SyncForegroundService and MyFirebaseMessagingService are field-injected from here. It installs
   * no modules, so apart from the service itself its dependencies come from SingletonC or from
   * classes with injectable constructors.
   */
  @Subcomponent
  @dagger.hilt.android.scopes.ServiceScoped
  public static abstract class ServiceC implements SyncForegroundService_GeneratedInjector, MyFirebaseMessagingService_GeneratedInjector,
      ServiceComponent, GeneratedComponent {
    /**
     * ServiceComponentManager reaches this through ServiceComponentBuilderEntryPoint on
     * SingletonC. A separate ServiceC is built per service instance, so ServiceScoped objects are
     * not shared between the two services.
     */
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * Root of the tree, built once for the application. Singleton-scoped bindings from the modules
   * listed below live here and are visible to every descendant. Each worker _HiltModule, together
   * with HiltWrapper_WorkerFactoryModule, registers that worker with the WorkManager factory at
   * this level, so workers receive singleton-level dependencies only. The application class and
   * the broadcast receivers are injected here directly, because receivers have no component of
   * their own; EnhancedBootReceiver reads its dependencies through an entry point instead.
   */
  @Singleton
  @Component(
      modules = {
          AIModule.class,
          AppInitializationWorker_HiltModule.class,
          AppModule.class,
          ApplicationContextModule.class,
          BackupSystemModule.class,
          BackupWorker_HiltModule.class,
          CacheModule.class,
          DatabaseModule.class,
          FcmTokenUpdateWorker_HiltModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          HiltWrapper_WorkerFactoryModule.class,
          LocaleModule.class,
          ModelDownloadWorker_HiltModule.class,
          ModelUpdateWorker_HiltModule.class,
          NetworkModule.class,
          PreferenceModule.class,
          RepositoryModule.class,
          RestoreSchedulesWorker_HiltModule.class,
          SubmitPurchaseWorker_HiltModule.class,
          SyncFilesWorker_HiltModule.class,
          TrackerModule.class,
          UpdateModule.class,
          WorkManagerModule.class
      }
  )
  public static abstract class SingletonC implements GCloudApp_GeneratedInjector, AlarmPermissionReceiver_GeneratedInjector,
      BackupAlarmReceiver_GeneratedInjector, BackupCancellationReceiver_GeneratedInjector,
      EnhancedBackupAlarmReceiver_GeneratedInjector, EnhancedBootReceiver.EnhancedBootReceiverEntryPoint,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint, SingletonComponent,
      GeneratedComponent {
  }

  /**
   * Naming ViewWithFragmentC under subcomponents makes it a child of whichever component installs
   * this module, which is FragmentC. If the module were dropped from FragmentC's list, the builder
   * binding below could not be resolved and the Dagger build would fail.
   */
  @Module(
      subcomponents = ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    /**
     * A type alias with no runtime cost. A request for ViewWithFragmentComponentBuilder is
     * answered with Dagger's implementation of ViewWithFragmentC.Builder, so Hilt's manager never
     * has to name the concrete class.
     */
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * Installed in ActivityC, which makes FragmentC an activity-level child and gives fragment
   * bindings access to the activity and everything above it.
   */
  @Module(
      subcomponents = FragmentC.class
  )
  interface FragmentCBuilderModule {
    /**
     * Maps the concrete FragmentC builder onto FragmentComponentBuilder, the type that
     * FragmentComponentBuilderEntryPoint on ActivityC returns to the fragment component manager.
     */
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Installed in ActivityC alongside FragmentCBuilderModule, so activity-attached views and
   * fragments are sibling children of the same activity component.
   */
  @Module(
      subcomponents = ViewC.class
  )
  interface ViewCBuilderModule {
    /**
     * Lets ViewComponentBuilderEntryPoint return ViewComponentBuilder while Dagger builds the
     * concrete ViewC.
     */
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC rather than ActivityC, which is what keeps view models
   * independent of any one activity instance and able to live across rotations.
   */
  @Module(
      subcomponents = ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    /**
     * HiltViewModelFactory asks for ViewModelComponentBuilder, and this binding answers with the
     * ViewModelC builder, whose modules hold the view model providers.
     */
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC, so each ActivityC is created beneath the retained component of
   * the same logical screen and can reach its retained-scoped objects.
   */
  @Module(
      subcomponents = ActivityC.class
  )
  interface ActivityCBuilderModule {
    /**
     * Lets ActivityComponentBuilderEntryPoint on ActivityRetainedC return the generic
     * ActivityComponentBuilder type backed by ActivityC.Builder.
     */
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Installed in SingletonC, making the retained component a direct child of the application root.
   */
  @Module(
      subcomponents = ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    /**
     * Serves ActivityRetainedComponentBuilder from SingletonC, so the retained component manager
     * can build one per screen without knowing the concrete type.
     */
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Installed in SingletonC, which makes ServiceC a sibling of ActivityRetainedC. Services
   * therefore cannot see activity or view model bindings.
   */
  @Module(
      subcomponents = ServiceC.class
  )
  interface ServiceCBuilderModule {
    /**
     * Backs the ServiceComponentBuilder that ServiceComponentBuilderEntryPoint on SingletonC
     * returns to the service component manager.
     */
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }
}
