/*
 * Exposes the store's product list by returning the repository's flow of request states unchanged,
 * so callers collect the loading, success or error updates themselves.
 */
package com.obrono.gcloudbackup.domain.usecase.store

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.StoreProductsResponse
import com.obrono.gcloudbackup.domain.repository.StoreRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

class GetStoreProductsUseCase @Inject constructor(
    private val storeRepository: StoreRepository
) {
    operator fun invoke(): Flow<RequestState<StoreProductsResponse>> =
        storeRepository.getProducts()
}
