package com.obrono.gcloudbackup.domain.usecase.store

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.PurchaseRequest
import com.obrono.gcloudbackup.data.remote.dto.PurchaseResponse
import com.obrono.gcloudbackup.domain.repository.StoreRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

/**
 * Use case for submitting a purchase through the store repository.
 */
class SubmitPurchaseUseCase @Inject constructor(
    private val storeRepository: StoreRepository
) {
    /**
     * Invoke the use case to submit a purchase.
     *
     * @param request The purchase to submit
     * @return Flow of RequestState from the repository
     */
    operator fun invoke(request: PurchaseRequest): Flow<RequestState<PurchaseResponse>> =
        storeRepository.submitPurchase(request)
}
