package com.obrono.gcloudbackup.presentation.store.viewmodel

import com.obrono.gcloudbackup.data.billing.BillingManager
import com.obrono.gcloudbackup.data.billing.PurchaseErrorClassifier
import com.obrono.gcloudbackup.data.cache.StoreCacheManager
import com.obrono.gcloudbackup.data.remote.dto.StoreProduct
import com.obrono.gcloudbackup.data.repository.StoreRepositoryImpl
import com.obrono.gcloudbackup.domain.coordinator.StoreDataCoordinator
import com.obrono.gcloudbackup.domain.repository.PendingPurchaseRepository
import com.obrono.gcloudbackup.domain.usecase.store.GetStoreProductsUseCase
import com.obrono.gcloudbackup.domain.usecase.store.SubmitPurchaseUseCase
import com.obrono.gcloudbackup.managers.store_purchase_manager.PurchaseWorkManager
import com.obrono.gcloudbackup.presentation.ServerSession
import com.obrono.gcloudbackup.presentation.ServerSession.Companion.awaitUntil
import com.obrono.gcloudbackup.presentation.ServerSession.Companion.unused
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer

/**
 * The store's plan offers: an introductory price below the regular one is an offer, a free trial
 * or an unchanged price is not.
 */
@RunWith(RobolectricTestRunner::class)
class StoreViewModelTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private lateinit var server: StubServer
    private lateinit var ann: ServerSession
    private lateinit var cache: StoreCacheManager
    private lateinit var storeRepository: StoreRepositoryImpl

    @Before
    fun setUp() {
        server = StubServer.start(0, tmp.newFolder("server"))
        System.setProperty("gcloud.api.url", server.apiUrl())
        ann = ServerSession(server, tmp.root, "Ann", "ann@example.com")
        cache = StoreCacheManager(ann.getPreference, ann.setPreference)
        storeRepository = StoreRepositoryImpl(ann.context, ann.api)
    }

    @After
    fun tearDown() {
        ann.close()
        server.stop()
        System.clearProperty("gcloud.api.url")
    }

    private fun viewModel(): StoreViewModel {
        val billing = BillingManager(
            ann.context, SubmitPurchaseUseCase(storeRepository), ann.getUserInfo, unused<PendingPurchaseRepository>(),
            PurchaseWorkManager(ann.context), PurchaseErrorClassifier(ann.context)
        )
        return StoreViewModel(
            ann.context, StoreDataCoordinator(GetStoreProductsUseCase(storeRepository), billing, cache),
            ann.getUserInfo, ann.getPreference, cache, billing
        )
    }

    private fun product(id: String, intro: String?, regular: String) = StoreProduct(
        id = id, title = id, description = "", price = regular, rawPrice = regular, currencyCode = "USD",
        currencySymbol = "$", hasDiscount = intro != null, discountPrice = intro, discountPercentage = null,
        offerPeriod = "", type = "subs", features = emptyList(), isPopular = false, isBestValue = false,
        introductoryPrice = intro, regularPrice = regular
    )

    @Test
    fun paidIntroductoryPriceIsAnOfferAndFreeTrialIsNot() {
        runBlocking {
            cache.cacheProducts(
                monthlyProducts = listOf(product("storage_200gb_monthly", "$0.99", "$4.99")),
                yearlyProducts = listOf(
                    product("storage_200gb_yearly", "Free", "$49.99"),
                    product("storage_1tb_yearly", "$99.99", "$99.99")
                )
            )
        }
        val vm = viewModel()
        vm.onScreenResume()
        awaitUntil { vm.uiState.value.monthlyProducts.isNotEmpty() && vm.uiState.value.userInfo != null }

        assertTrue(vm.uiState.value.hasMonthlyOffer)
        assertFalse(vm.uiState.value.hasYearlyOffer)
        assertEquals(listOf("storage_200gb_yearly", "storage_1tb_yearly"), vm.uiState.value.yearlyProducts.map { it.id })
    }
}
