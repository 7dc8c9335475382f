package com.obrono.gcloudbackup.domain.model.ai

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RelationshipTest {
    @Test
    fun codeFromServerNamesItsRelationshipThroughR() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        assertEquals("Mother", context.getString(Relationship.fromValue(2).displayNameRes))
        assertEquals(Relationship.UNKNOWN, Relationship.fromValue(42))
    }
}
