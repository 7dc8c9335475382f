/*
 * Creates SyncFilesWorker instances for WorkManager, passing in the ten collaborators this factory
 * receives through constructor injection, along with the context and parameters that WorkManager
 * supplies on each call. The factory keeps no state other than those references, so every worker
 * it builds shares the same injected instances. WorkManager hands createWorker a class name, and
 * only an exact match produces a worker.
 */
package com.obrono.gcloudbackup

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import com.obrono.gcloudbackup.domain.repository.FileRepository
import com.obrono.gcloudbackup.domain.repository.UserDataRepository
import com.obrono.gcloudbackup.domain.usecase.albums.AlbumsUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.GetUserFilesUseCase
import com.obrono.gcloudbackup.tracker.BackupJobTracker
import com.obrono.gcloudbackup.util.BackupServiceManager
import com.obrono.gcloudbackup.util.NetworkConnectivityManager
import com.obrono.gcloudbackup.util.SyncEventBus
import com.obrono.gcloudbackup.worker.SyncFilesWorker
import javax.inject.Inject

/**
 * Custom WorkerFactory that injects dependencies into SyncFilesWorker
 */
class SyncFilesWorkerFactory @Inject constructor(
    private val getUserFilesUseCase: GetUserFilesUseCase,
    private val syncEventBus: SyncEventBus,
    private val backupServiceManager: BackupServiceManager,
    private val jobTracker: BackupJobTracker,
    private val albumsUseCase: AlbumsUseCase,
    private val getPreferenceUseCase: GetPreferenceUseCase,
    private val setPreferenceUseCase: SetPreferenceUseCase,
    private val userDataRepository: UserDataRepository,
    private val networkConnectivityManager: NetworkConnectivityManager,
    private val fileRepository: FileRepository
) : WorkerFactory() {

    /**
     * Only requests for SyncFilesWorker get a SyncFilesWorker. For any other class it returns
     * null, so WorkManager falls back to its default worker creation.
     */
    override fun createWorker(
        appContext: Context,
        workerClassName: String,
        workerParameters: WorkerParameters
    ): ListenableWorker? {
        // The check compares fully qualified names exactly, so only
        // "com.obrono.gcloudbackup.worker.SyncFilesWorker" matches. A subclass or any other worker
        // name gets null here, even when it needs the same dependencies.
        if (workerClassName != SyncFilesWorker::class.java.name) return null
        // Arguments are positional, so their order must follow SyncFilesWorker's constructor.
        // albumsUseCase goes second even though it is fifth in this factory's fields, and the
        // context and parameters go last.
        return SyncFilesWorker(
            getUserFilesUseCase,
            albumsUseCase,
            syncEventBus,
            backupServiceManager,
            jobTracker,
            getPreferenceUseCase,
            setPreferenceUseCase,
            userDataRepository,
            networkConnectivityManager,
            fileRepository,
            appContext,
            workerParameters
        )
    }
}
