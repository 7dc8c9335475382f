package com.obrono.gcloudbackup.domain.usecase.dataselection

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.obrono.gcloudbackup.data.local.database.AppDatabase
import com.obrono.gcloudbackup.data.local.entity.DataSelectionEntity
import com.obrono.gcloudbackup.data.remote.Apis
import com.obrono.gcloudbackup.data.repository.DataSelectionRepositoryImpl
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit

@RunWith(RobolectricTestRunner::class)
class GetSelectedDataSelectionsUseCaseTest {
    private val db = Room.inMemoryDatabaseBuilder(
        ApplicationProvider.getApplicationContext<Context>(), AppDatabase::class.java
    ).allowMainThreadQueries().build()
    // The server is not called on this path.
    private val api = Retrofit.Builder().baseUrl("http://localhost/").build().create(Apis::class.java)
    private val repository = DataSelectionRepositoryImpl(api, db.dataSelectionDao())

    @After
    fun close() = db.close()

    @Test
    fun onlySelectedTypesAreScanned() = runBlocking {
        SaveDataSelectionsUseCase(repository)(
            listOf(
                DataSelectionEntity(1, "photos", isSelected = 1, onlyFromCamera = 1),
                DataSelectionEntity(2, "videos", isSelected = 0),
                DataSelectionEntity(3, "contacts", isSelected = 1)
            )
        )
        // a later save of the same row replaces it
        SaveDataSelectionsUseCase(repository)(listOf(DataSelectionEntity(3, "contacts", isSelected = 0)))

        val selected = GetSelectedDataSelectionsUseCase(repository)().first()
        assertEquals(listOf("photos"), selected.map { it.folderType })
        assertEquals(1, selected.single().onlyFromCamera)
    }
}
