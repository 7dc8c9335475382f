package com.obrono.gcloudbackup.domain.repository

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.PurchaseRequest
import com.obrono.gcloudbackup.data.remote.dto.PurchaseResponse
import com.obrono.gcloudbackup.data.remote.dto.StoreProductsResponse
import kotlinx.coroutines.flow.Flow

/**
 * Repository interface for store operations
 */
interface StoreRepository {
    
    /**
     * Get all products
     * @return Flow emitting RequestState with StoreProductsResponse
     */
    fun getProducts(): Flow<RequestState<StoreProductsResponse>>

    /**
     * Submit a purchase
     * @param request The purchase details
     * @return Flow emitting RequestState with PurchaseResponse
     */
    fun submitPurchase(request: PurchaseRequest): Flow<RequestState<PurchaseResponse>>
}
