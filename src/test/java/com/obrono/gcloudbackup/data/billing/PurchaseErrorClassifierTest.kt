package com.obrono.gcloudbackup.data.billing

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.net.SocketTimeoutException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PurchaseErrorClassifierTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val classifier = PurchaseErrorClassifier(context)

    @Test
    fun backendAccountErrorIsFinalAndSignsOut() {
        val error = classifier.classifyError(null, 400, "SuspendAccount")
        assertEquals(PurchaseErrorType.ACCOUNT_SUSPENDED, error.type)
        assertFalse(error.shouldRetry)
        assertEquals(context.getString(com.obrono.gcloudbackup.R.string.notification_auto_logout_message), error.message)
    }

    @Test
    fun networkFailureIsRetriedWhateverTheCode() {
        val error = classifier.classifyError(SocketTimeoutException(), 400, "INVALID_PURCHASE")
        assertEquals(PurchaseErrorType.RETRYABLE_ERROR, error.type)
        assertTrue(error.shouldRetry)
    }
}
