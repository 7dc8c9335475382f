/*
 * Inserts a UserFileEntity as one 40-column row but leaves the table untouched when that row would
 * conflict with an existing one. Room takes the SQL from createQuery and calls bind for each
 * entity. The field-to-index mapping is the same as in UserFileInsertAdapter; only the conflict
 * clause differs. The Nth column name must always line up with bind index N, so any schema change
 * touches both the query and the bind code.
 */
package com.obrono.gcloudbackup.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement
import com.obrono.gcloudbackup.data.local.entity.UserFileEntity

/**
 * Stateless: every value it writes comes from the entity passed to bind, so a single instance can
 * be shared across inserts.
 */
class UserFileInsertIgnoreAdapter : EntityInsertAdapter<UserFileEntity>() {
    /**
     * INSERT OR IGNORE: if the row breaks a PRIMARY KEY or UNIQUE constraint, SQLite skips it and
     * no error is raised. The stored row stays intact, so newer values in this entity are simply
     * dropped for that row. There are 40 names and 40 placeholders, and the counts must stay
     * equal.
     */
    protected override fun createQuery(): String = "INSERT OR IGNORE INTO `UserFileEntity` (`id`,`userID`,`deviceID`,`name`,`parentPath`,`devicePath`,`size`,`type`,`fileType`,`fileFlags`,`s3Key`,`filePath`,`userBackupPath`,`localFilePath`,`extension`,`flag`,`creationDate`,`formattedCreationDate`,`modificationDate`,`formattedModificationDate`,`year`,`month`,`day`,`smallThumb`,`largeThumb`,`videoThumb`,`isColdStorage`,`isFavourite`,`isUploaded`,`lastUploadedChunkIndex`,`contentUri`,`isDeleted`,`width`,`height`,`make`,`model`,`dateTaken`,`gpsLatitude`,`gpsLongitude`,`location`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    /**
     * Binds all 40 parameters, starting at index 1 as SQLite requires. Each one receives either a
     * value or NULL on every call, so a reused statement never carries a stale value forward.
     */
    protected override fun bind(statement: SQLiteStatement, entity: UserFileEntity) {
        // The only unconditionally bound Long; id cannot be null, so column 1 is never NULL.
        statement.bindLong(index = 1, value = entity.id)
        // Nullable Int pattern: a null becomes NULL, otherwise toLong widens it without loss. For
        // example, deviceID 42 at index 3 is bound as 42L.
        val _tmpuserID: Int? = entity.userID
        if (_tmpuserID == null) {
            statement.bindNull(index = 2)
        } else {
            statement.bindLong(index = 2, value = _tmpuserID.toLong())
        }
        val _tmpdeviceID: Int? = entity.deviceID
        if (_tmpdeviceID == null) {
            statement.bindNull(index = 3)
        } else {
            statement.bindLong(index = 3, value = _tmpdeviceID.toLong())
        }
        val _tmpname: String? = entity.name
        if (_tmpname == null) {
            statement.bindNull(index = 4)
        } else {
            statement.bindText(index = 4, value = _tmpname)
        }
        val _tmpparentPath: String? = entity.parentPath
        if (_tmpparentPath == null) {
            statement.bindNull(index = 5)
        } else {
            statement.bindText(index = 5, value = _tmpparentPath)
        }
        val _tmpdevicePath: String? = entity.devicePath
        if (_tmpdevicePath == null) {
            statement.bindNull(index = 6)
        } else {
            statement.bindText(index = 6, value = _tmpdevicePath)
        }
        // Already a Long, so no conversion is needed; a missing size stays NULL rather than
        // becoming 0.
        val _tmpsize: Long? = entity.size
        if (_tmpsize == null) {
            statement.bindNull(index = 7)
        } else {
            statement.bindLong(index = 7, value = _tmpsize)
        }
        val _tmptype: Int? = entity.type
        if (_tmptype == null) {
            statement.bindNull(index = 8)
        } else {
            statement.bindLong(index = 8, value = _tmptype.toLong())
        }
        val _tmpfileType: Int? = entity.fileType
        if (_tmpfileType == null) {
            statement.bindNull(index = 9)
        } else {
            statement.bindLong(index = 9, value = _tmpfileType.toLong())
        }
        val _tmpfileFlags: Int? = entity.fileFlags
        if (_tmpfileFlags == null) {
            statement.bindNull(index = 10)
        } else {
            statement.bindLong(index = 10, value = _tmpfileFlags.toLong())
        }
        val _tmps3Key: String? = entity.s3Key
        if (_tmps3Key == null) {
            statement.bindNull(index = 11)
        } else {
            statement.bindText(index = 11, value = _tmps3Key)
        }
        val _tmpfilePath: String? = entity.filePath
        if (_tmpfilePath == null) {
            statement.bindNull(index = 12)
        } else {
            statement.bindText(index = 12, value = _tmpfilePath)
        }
        val _tmpuserBackupPath: String? = entity.userBackupPath
        if (_tmpuserBackupPath == null) {
            statement.bindNull(index = 13)
        } else {
            statement.bindText(index = 13, value = _tmpuserBackupPath)
        }
        val _tmplocalFilePath: String? = entity.localFilePath
        if (_tmplocalFilePath == null) {
            statement.bindNull(index = 14)
        } else {
            statement.bindText(index = 14, value = _tmplocalFilePath)
        }
        val _tmpextension: String? = entity.extension
        if (_tmpextension == null) {
            statement.bindNull(index = 15)
        } else {
            statement.bindText(index = 15, value = _tmpextension)
        }
        val _tmpflag: Int? = entity.flag
        if (_tmpflag == null) {
            statement.bindNull(index = 16)
        } else {
            statement.bindLong(index = 16, value = _tmpflag.toLong())
        }
        // The creation and modification times go in as INTEGER. Their formatted TEXT counterparts
        // at 18 and 20 are bound separately from the entity, not computed here.
        val _tmpcreationDate: Long? = entity.creationDate
        if (_tmpcreationDate == null) {
            statement.bindNull(index = 17)
        } else {
            statement.bindLong(index = 17, value = _tmpcreationDate)
        }
        val _tmpformattedCreationDate: String? = entity.formattedCreationDate
        if (_tmpformattedCreationDate == null) {
            statement.bindNull(index = 18)
        } else {
            statement.bindText(index = 18, value = _tmpformattedCreationDate)
        }
        val _tmpmodificationDate: Long? = entity.modificationDate
        if (_tmpmodificationDate == null) {
            statement.bindNull(index = 19)
        } else {
            statement.bindLong(index = 19, value = _tmpmodificationDate)
        }
        val _tmpformattedModificationDate: String? = entity.formattedModificationDate
        if (_tmpformattedModificationDate == null) {
            statement.bindNull(index = 20)
        } else {
            statement.bindText(index = 20, value = _tmpformattedModificationDate)
        }
        val _tmpyear: Int? = entity.year
        if (_tmpyear == null) {
            statement.bindNull(index = 21)
        } else {
            statement.bindLong(index = 21, value = _tmpyear.toLong())
        }
        val _tmpmonth: Int? = entity.month
        if (_tmpmonth == null) {
            statement.bindNull(index = 22)
        } else {
            statement.bindLong(index = 22, value = _tmpmonth.toLong())
        }
        val _tmpday: Int? = entity.day
        if (_tmpday == null) {
            statement.bindNull(index = 23)
        } else {
            statement.bindLong(index = 23, value = _tmpday.toLong())
        }
        val _tmpsmallThumb: String? = entity.smallThumb
        if (_tmpsmallThumb == null) {
            statement.bindNull(index = 24)
        } else {
            statement.bindText(index = 24, value = _tmpsmallThumb)
        }
        val _tmplargeThumb: String? = entity.largeThumb
        if (_tmplargeThumb == null) {
            statement.bindNull(index = 25)
        } else {
            statement.bindText(index = 25, value = _tmplargeThumb)
        }
        val _tmpvideoThumb: String? = entity.videoThumb
        if (_tmpvideoThumb == null) {
            statement.bindNull(index = 26)
        } else {
            statement.bindText(index = 26, value = _tmpvideoThumb)
        }
        // A nullable Boolean becomes NULL, 1 or 0. For example, isColdStorage = true sets _tmp to
        // 1, and index 27 receives 1L.
        val _tmpisColdStorage: Boolean? = entity.isColdStorage
        val _tmp: Int?
        if (_tmpisColdStorage == null) {
            _tmp = null
        } else {
            _tmp = if (_tmpisColdStorage) 1 else 0
        }
        if (_tmp == null) {
            statement.bindNull(index = 27)
        } else {
            statement.bindLong(index = 27, value = _tmp.toLong())
        }
        // Stored as an Int, so the value is copied as is; nothing limits it to 0 or 1.
        val _tmpisFavourite: Int? = entity.isFavourite
        if (_tmpisFavourite == null) {
            statement.bindNull(index = 28)
        } else {
            statement.bindLong(index = 28, value = _tmpisFavourite.toLong())
        }
        // The same NULL/1/0 mapping, kept in a separate _tmp_1 because _tmp is a val already
        // assigned.
        val _tmpisUploaded: Boolean? = entity.isUploaded
        val _tmp_1: Int?
        if (_tmpisUploaded == null) {
            _tmp_1 = null
        } else {
            _tmp_1 = if (_tmpisUploaded) 1 else 0
        }
        if (_tmp_1 == null) {
            statement.bindNull(index = 29)
        } else {
            statement.bindLong(index = 29, value = _tmp_1.toLong())
        }
        // A null chunk index is stored as NULL, which stays distinct from a stored index of 0.
        val _tmplastUploadedChunkIndex: Int? = entity.lastUploadedChunkIndex
        if (_tmplastUploadedChunkIndex == null) {
            statement.bindNull(index = 30)
        } else {
            statement.bindLong(index = 30, value = _tmplastUploadedChunkIndex.toLong())
        }
        val _tmpcontentUri: String? = entity.contentUri
        if (_tmpcontentUri == null) {
            statement.bindNull(index = 31)
        } else {
            statement.bindText(index = 31, value = _tmpcontentUri)
        }
        // A non-null Boolean, so column 32 always receives 1 or 0 and never NULL.
        val _tmp_2: Int = if (entity.isDeleted) 1 else 0
        statement.bindLong(index = 32, value = _tmp_2.toLong())
        val _tmpwidth: Int? = entity.width
        if (_tmpwidth == null) {
            statement.bindNull(index = 33)
        } else {
            statement.bindLong(index = 33, value = _tmpwidth.toLong())
        }
        val _tmpheight: Int? = entity.height
        if (_tmpheight == null) {
            statement.bindNull(index = 34)
        } else {
            statement.bindLong(index = 34, value = _tmpheight.toLong())
        }
        val _tmpmake: String? = entity.make
        if (_tmpmake == null) {
            statement.bindNull(index = 35)
        } else {
            statement.bindText(index = 35, value = _tmpmake)
        }
        val _tmpmodel: String? = entity.model
        if (_tmpmodel == null) {
            statement.bindNull(index = 36)
        } else {
            statement.bindText(index = 36, value = _tmpmodel)
        }
        val _tmpdateTaken: String? = entity.dateTaken
        if (_tmpdateTaken == null) {
            statement.bindNull(index = 37)
        } else {
            statement.bindText(index = 37, value = _tmpdateTaken)
        }
        // Latitude and longitude are bound as REAL, each falling back to NULL on its own.
        val _tmpgpsLatitude: Double? = entity.gpsLatitude
        if (_tmpgpsLatitude == null) {
            statement.bindNull(index = 38)
        } else {
            statement.bindDouble(index = 38, value = _tmpgpsLatitude)
        }
        val _tmpgpsLongitude: Double? = entity.gpsLongitude
        if (_tmpgpsLongitude == null) {
            statement.bindNull(index = 39)
        } else {
            statement.bindDouble(index = 39, value = _tmpgpsLongitude)
        }
        // The final binding, index 40, must correspond to the last column named in createQuery.
        val _tmplocation: String? = entity.location
        if (_tmplocation == null) {
            statement.bindNull(index = 40)
        } else {
            statement.bindText(index = 40, value = _tmplocation)
        }
    }
}
