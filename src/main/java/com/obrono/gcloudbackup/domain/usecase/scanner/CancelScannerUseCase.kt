/*
 * Asks the scanner repository to cancel all scans, logging at debug level before the call and
 * again only after it returns without throwing.
 */
package com.obrono.gcloudbackup.domain.usecase.scanner

import com.obrono.gcloudbackup.domain.repository.ScannerRepository
import javax.inject.Inject
import timber.log.Timber

class CancelScannerUseCase @Inject constructor(
    private val scanner: ScannerRepository
) {
    operator fun invoke() {
        Timber.d("\uD83D\uDEABCANCEL: CancelScannerUseCase.invoke() called")
        scanner.cancelAllScans()
        Timber.d("\uD83D\uDEABCANCEL: scanner.cancelAllScans() completed")
    }
}
