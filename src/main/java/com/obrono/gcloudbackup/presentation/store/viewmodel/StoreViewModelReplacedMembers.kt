package com.obrono.gcloudbackup.presentation.store.viewmodel

// The earlier bodies of StoreViewModel.loadUserInfo and StoreViewModel.loadCompleteProducts, moved
// out of the class so that calls reach the extension functions of the same names in
// StoreViewModelLoadUserInfo.kt and StoreViewModelLoadCompleteProducts.kt, which read the current
// state fields. These bodies use state fields of another generation, so this file stays out of the
// build (build-excluded.txt).

    /**
     * Failures keep the previous userInfo.
     */
    private fun loadUserInfo(fromCache: Boolean = false) {
        Timber.d("Loading user info")
        viewModelScope.launch {
            try {
                val userInfo = getUserInfoUseCase(fromCache)
                _uiState.update { it.copy(userInfo = userInfo) }
            } catch (e: Exception) {
                Timber.e(e, "Error loading user info")
            }
        }
    }


    /**
     * Only a foreground load raises isLoadingProducts; success and failure both clear it. On
     * success both lists are replaced wholesale while the offer flags and pricesLoaded stay as
     * they were. On failure the current lists remain.
     */
    private fun loadCompleteProducts(isBackgroundRefresh: Boolean = false) {
        Timber.d("DEBUG_FEATURES: loadCompleteProducts called using StoreDataCoordinator, isBackgroundRefresh: $isBackgroundRefresh")
        viewModelScope.launch {
            if (!isBackgroundRefresh) {
                _uiState.update { it.copy(isLoadingProducts = true) }
            }
            try {
                val storeData = storeDataCoordinator.loadCompleteStoreData()
                _uiState.update {
                    it.copy(
                        monthlyProducts = storeData.monthlyProducts,
                        yearlyProducts = storeData.yearlyProducts,
                        isLoadingProducts = false
                    )
                }
            } catch (e: Exception) {
                Timber.e(e, "Error loading complete products")
                _uiState.update { it.copy(isLoadingProducts = false) }
            }
        }
    }

