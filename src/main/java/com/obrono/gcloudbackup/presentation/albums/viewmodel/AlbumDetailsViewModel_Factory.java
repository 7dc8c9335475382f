/*
 * Builds AlbumDetailsViewModel objects for the Dagger graph from sixteen Provider references that
 * are captured once at construction and kept in final fields. Each call to get asks every provider
 * for a value and passes the results, in constructor order, to newInstance, which calls the view
 * model constructor. Nothing is cached here, so every get yields a new view model. Whether the
 * dependencies it receives are shared between calls depends only on how each provider is bound.
 * The static create method is an alternative to the public constructor, and newInstance lets
 * callers that already hold the dependencies skip the providers entirely.
 */
package com.obrono.gcloudbackup.presentation.albums.viewmodel;

import android.content.Context;

import com.obrono.gcloudbackup.domain.usecase.albums.AlbumsUseCase;
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase;
import com.obrono.gcloudbackup.domain.usecase.sharelink.CreateShareLinkUseCase;
import com.obrono.gcloudbackup.domain.usecase.sharelink.RemoveOpenedSharedItemUseCase;
import com.obrono.gcloudbackup.domain.usecase.sharelink.SaveOpenedSharedItemUseCase;
import com.obrono.gcloudbackup.domain.usecase.sharelink.SyncShareLinksUseCase;
import com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteFilesBothUseCase;
import com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteFilesFromServerOnlyUseCase;
import com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteLocalFilesOnlyUseCase;
import com.obrono.gcloudbackup.domain.usecase.userfiles.DownloadFilesWithManagerUseCase;
import com.obrono.gcloudbackup.domain.usecase.userfiles.SetFavoriteUseCase;
import com.obrono.gcloudbackup.domain.usecase.userfiles.ShareMultipleFilesUseCase;
import com.obrono.gcloudbackup.util.InterstitialAdUtil;
import com.obrono.gcloudbackup.util.NetworkConnectivityManager;
import com.obrono.gcloudbackup.util.UserSessionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Implementing Dagger's Factory lets the component hold this object wherever a Provider of
 * AlbumDetailsViewModel is needed and call get only on demand.
 */
public final class AlbumDetailsViewModel_Factory implements
    Factory<AlbumDetailsViewModel> {

    /**
     * Every field holds a Provider rather than a resolved value, so no dependency is created until
     * get runs. Each later get fetches whatever instance its binding supplies at that moment.
     */
    private final Provider<Context> contextProvider;

    private final Provider<AlbumsUseCase> albumsUseCaseProvider;

    private final Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider;

    private final Provider<UserSessionManager> userSessionManagerProvider;

    private final Provider<NetworkConnectivityManager> networkConnectivityManagerProvider;

    private final Provider<DeleteLocalFilesOnlyUseCase> deleteLocalFilesOnlyUseCaseProvider;

    private final Provider<DeleteFilesFromServerOnlyUseCase> deleteFilesFromServerOnlyUseCaseProvider;

    private final Provider<DeleteFilesBothUseCase> deleteFilesBothUseCaseProvider;

    private final Provider<DownloadFilesWithManagerUseCase> downloadFilesWithManagerUseCaseProvider;

    private final Provider<ShareMultipleFilesUseCase> shareMultipleFilesUseCaseProvider;

    private final Provider<SetFavoriteUseCase> setFavoriteUseCaseProvider;

    private final Provider<CreateShareLinkUseCase> createShareLinkUseCaseProvider;

    private final Provider<SaveOpenedSharedItemUseCase> saveOpenedSharedItemUseCaseProvider;

    private final Provider<RemoveOpenedSharedItemUseCase> removeOpenedSharedItemUseCaseProvider;

    private final Provider<SyncShareLinksUseCase> syncShareLinksUseCaseProvider;

    private final Provider<InterstitialAdUtil> interstitialAdUtilProvider;

    /**
     * Only stores the providers and calls none of them, so building the factory never triggers
     * dependency creation. No null checks are made, so a null provider surfaces only later, as a
     * NullPointerException inside get.
     */
    public AlbumDetailsViewModel_Factory(Provider<Context> contextProvider,
        Provider<AlbumsUseCase> albumsUseCaseProvider,
        Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
        Provider<UserSessionManager> userSessionManagerProvider,
        Provider<NetworkConnectivityManager> networkConnectivityManagerProvider,
        Provider<DeleteLocalFilesOnlyUseCase> deleteLocalFilesOnlyUseCaseProvider,
        Provider<DeleteFilesFromServerOnlyUseCase> deleteFilesFromServerOnlyUseCaseProvider,
        Provider<DeleteFilesBothUseCase> deleteFilesBothUseCaseProvider,
        Provider<DownloadFilesWithManagerUseCase> downloadFilesWithManagerUseCaseProvider,
        Provider<ShareMultipleFilesUseCase> shareMultipleFilesUseCaseProvider,
        Provider<SetFavoriteUseCase> setFavoriteUseCaseProvider,
        Provider<CreateShareLinkUseCase> createShareLinkUseCaseProvider,
        Provider<SaveOpenedSharedItemUseCase> saveOpenedSharedItemUseCaseProvider,
        Provider<RemoveOpenedSharedItemUseCase> removeOpenedSharedItemUseCaseProvider,
        Provider<SyncShareLinksUseCase> syncShareLinksUseCaseProvider,
        Provider<InterstitialAdUtil> interstitialAdUtilProvider) {
        // The assignment order is free, but the parameters must stay in step with create, get and
        // newInstance. Because all sixteen types differ, a misplaced argument fails to compile
        // instead of silently swapping dependencies.
        this.contextProvider = contextProvider;
        this.albumsUseCaseProvider = albumsUseCaseProvider;
        this.getPreferenceUseCaseProvider = getPreferenceUseCaseProvider;
        this.userSessionManagerProvider = userSessionManagerProvider;
        this.networkConnectivityManagerProvider = networkConnectivityManagerProvider;
        this.deleteLocalFilesOnlyUseCaseProvider = deleteLocalFilesOnlyUseCaseProvider;
        this.deleteFilesFromServerOnlyUseCaseProvider = deleteFilesFromServerOnlyUseCaseProvider;
        this.deleteFilesBothUseCaseProvider = deleteFilesBothUseCaseProvider;
        this.downloadFilesWithManagerUseCaseProvider = downloadFilesWithManagerUseCaseProvider;
        this.shareMultipleFilesUseCaseProvider = shareMultipleFilesUseCaseProvider;
        this.setFavoriteUseCaseProvider = setFavoriteUseCaseProvider;
        this.createShareLinkUseCaseProvider = createShareLinkUseCaseProvider;
        this.saveOpenedSharedItemUseCaseProvider = saveOpenedSharedItemUseCaseProvider;
        this.removeOpenedSharedItemUseCaseProvider = removeOpenedSharedItemUseCaseProvider;
        this.syncShareLinksUseCaseProvider = syncShareLinksUseCaseProvider;
        this.interstitialAdUtilProvider = interstitialAdUtilProvider;
    }

    /**
     * Each call resolves all sixteen providers from left to right, as Java evaluates arguments,
     * then constructs the view model. If any provider throws, the call ends before the constructor
     * runs, and the providers already resolved in that call are not released.
     */
    @Override
    public AlbumDetailsViewModel get() {
        // For example, two successive calls give two distinct AlbumDetailsViewModel objects even
        // if every provider returns the same use case instance both times.
        return newInstance(contextProvider.get(), albumsUseCaseProvider.get(), getPreferenceUseCaseProvider.get(), userSessionManagerProvider.get(), networkConnectivityManagerProvider.get(), deleteLocalFilesOnlyUseCaseProvider.get(), deleteFilesFromServerOnlyUseCaseProvider.get(), deleteFilesBothUseCaseProvider.get(), downloadFilesWithManagerUseCaseProvider.get(), shareMultipleFilesUseCaseProvider.get(), setFavoriteUseCaseProvider.get(), createShareLinkUseCaseProvider.get(), saveOpenedSharedItemUseCaseProvider.get(), removeOpenedSharedItemUseCaseProvider.get(), syncShareLinksUseCaseProvider.get(), interstitialAdUtilProvider.get());
    }

    /**
     * Returns a fresh factory on each call with no caching, unlike the key factory, which reuses
     * one shared instance. It behaves exactly like the public constructor.
     */
    public static AlbumDetailsViewModel_Factory create(Provider<Context> contextProvider,
        Provider<AlbumsUseCase> albumsUseCaseProvider,
        Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
        Provider<UserSessionManager> userSessionManagerProvider,
        Provider<NetworkConnectivityManager> networkConnectivityManagerProvider,
        Provider<DeleteLocalFilesOnlyUseCase> deleteLocalFilesOnlyUseCaseProvider,
        Provider<DeleteFilesFromServerOnlyUseCase> deleteFilesFromServerOnlyUseCaseProvider,
        Provider<DeleteFilesBothUseCase> deleteFilesBothUseCaseProvider,
        Provider<DownloadFilesWithManagerUseCase> downloadFilesWithManagerUseCaseProvider,
        Provider<ShareMultipleFilesUseCase> shareMultipleFilesUseCaseProvider,
        Provider<SetFavoriteUseCase> setFavoriteUseCaseProvider,
        Provider<CreateShareLinkUseCase> createShareLinkUseCaseProvider,
        Provider<SaveOpenedSharedItemUseCase> saveOpenedSharedItemUseCaseProvider,
        Provider<RemoveOpenedSharedItemUseCase> removeOpenedSharedItemUseCaseProvider,
        Provider<SyncShareLinksUseCase> syncShareLinksUseCaseProvider,
        Provider<InterstitialAdUtil> interstitialAdUtilProvider) {
        return new AlbumDetailsViewModel_Factory(contextProvider, albumsUseCaseProvider, getPreferenceUseCaseProvider, userSessionManagerProvider, networkConnectivityManagerProvider, deleteLocalFilesOnlyUseCaseProvider, deleteFilesFromServerOnlyUseCaseProvider, deleteFilesBothUseCaseProvider, downloadFilesWithManagerUseCaseProvider, shareMultipleFilesUseCaseProvider, setFavoriteUseCaseProvider, createShareLinkUseCaseProvider, saveOpenedSharedItemUseCaseProvider, removeOpenedSharedItemUseCaseProvider, syncShareLinksUseCaseProvider, interstitialAdUtilProvider);
    }

    /**
     * Takes already resolved values, so it can build the view model without any providers, for
     * instance from a test. The get method delegates here so the constructor call is written in
     * one place.
     */
    public static AlbumDetailsViewModel newInstance(Context context, AlbumsUseCase albumsUseCase,
        GetPreferenceUseCase getPreferenceUseCase, UserSessionManager userSessionManager,
        NetworkConnectivityManager networkConnectivityManager,
        DeleteLocalFilesOnlyUseCase deleteLocalFilesOnlyUseCase,
        DeleteFilesFromServerOnlyUseCase deleteFilesFromServerOnlyUseCase,
        DeleteFilesBothUseCase deleteFilesBothUseCase,
        DownloadFilesWithManagerUseCase downloadFilesWithManagerUseCase,
        ShareMultipleFilesUseCase shareMultipleFilesUseCase, SetFavoriteUseCase setFavoriteUseCase,
        CreateShareLinkUseCase createShareLinkUseCase,
        SaveOpenedSharedItemUseCase saveOpenedSharedItemUseCase,
        RemoveOpenedSharedItemUseCase removeOpenedSharedItemUseCase,
        SyncShareLinksUseCase syncShareLinksUseCase, InterstitialAdUtil interstitialAdUtil) {
        // The argument order mirrors the AlbumDetailsViewModel constructor. Adding or removing a
        // dependency means updating the field list, the constructor, create, get and this call
        // together.
        return new AlbumDetailsViewModel(context, albumsUseCase, getPreferenceUseCase, userSessionManager, networkConnectivityManager, deleteLocalFilesOnlyUseCase, deleteFilesFromServerOnlyUseCase, deleteFilesBothUseCase, downloadFilesWithManagerUseCase, shareMultipleFilesUseCase, setFavoriteUseCase, createShareLinkUseCase, saveOpenedSharedItemUseCase, removeOpenedSharedItemUseCase, syncShareLinksUseCase, interstitialAdUtil);
    }
}
