/*
 * Returns the scanner repository's Flow of media scan results, a nullable map keyed by string,
 * from a suspend call without collecting or changing it.
 */
package com.obrono.gcloudbackup.domain.usecase.scanner

import com.obrono.gcloudbackup.domain.model.MediaScanResult
import com.obrono.gcloudbackup.domain.repository.ScannerRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

class ScanAndUploadUseCase @Inject constructor(
    private val scanner: ScannerRepository
) {
    suspend operator fun invoke(): Flow<Map<String, MediaScanResult>?> = scanner.scanSelectedData()
}
