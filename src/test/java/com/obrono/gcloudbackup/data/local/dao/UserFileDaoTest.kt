package com.obrono.gcloudbackup.data.local.dao

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.obrono.gcloudbackup.data.local.database.AppDatabase
import com.obrono.gcloudbackup.data.local.entity.UserDeviceEntity
import com.obrono.gcloudbackup.data.local.entity.UserFileEntity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserFileDaoTest {
    private val db = Room.inMemoryDatabaseBuilder(
        ApplicationProvider.getApplicationContext<Context>(), AppDatabase::class.java
    ).allowMainThreadQueries().build()
    private val dao = db.userFileDao()

    @After
    fun close() = db.close()

    private fun file(id: Long, fileType: Int, uploaded: Boolean, path: String = "/p/$id.jpg") =
        UserFileEntity(id = id, name = "f$id", fileType = fileType, isUploaded = uploaded,
            filePath = "0$path", localFilePath = path, size = 10L * id, creationDate = 1_700_000_000_000L + id)

    @Test
    fun filesRoundTripThroughTheGeneratedDatabase() = runBlocking {
        dao.insertFiles(listOf(file(1, 2, true), file(2, 3, false), file(3, 1, false)))

        assertEquals("f1", dao.getFileById(1)!!.name)
        assertEquals(listOf(1L, 2L), dao.getFilesByIds(listOf(1, 2, 3)).map { it.id }.sorted())
        assertEquals(2, dao.observePhotoCount().first())
        assertEquals(listOf(2L, 1L), dao.getPhotosPaginated(10, 0).map { it.id })
        assertTrue(dao.getPhotosPaginated(10, 0).first().isVideo)

        dao.updateFilesFavoriteStatus(listOf(1), 1)
        assertEquals(1, dao.getFileById(1)!!.isFavourite)

        // pending = not uploaded; an IGNORE insert keeps the stored row
        assertEquals(2, dao.getPendingFilesCount())
        assertEquals(50L, dao.getTotalPendingSize())
        assertEquals(-1L, dao.insertFileFromScanner(file(1, 2, false)))
        assertEquals(true, dao.getFileById(1)!!.isUploaded)

        dao.markFilesAsDeleted(listOf(2))
        assertEquals(listOf(1L), dao.getExistingFileIds(listOf(1, 2)))
        assertFalse(dao.doesFileExist("/p/2.jpg", 20))
        dao.deleteAll()
        assertNull(dao.getFileById(1))
    }

    @Test
    fun uploadMarksTheCurrentDevice() = runBlocking {
        db.userDeviceDao().insertDeviceEntities(listOf(
            UserDeviceEntity(7, "sn", "Phone", null, isCurrentDevice = true, isBackUp = true, isSelected = null, usedSpace = null)
        ))
        dao.insertFile(file(5, 2, false))
        dao.markFileAsUploaded(5)
        val stored = dao.getFileById(5)!!
        assertEquals(7, stored.deviceID)
        assertEquals(true, stored.isUploaded)
        assertEquals("Phone", dao.getPhotoDetailsById(5)!!.deviceName)
    }
}
