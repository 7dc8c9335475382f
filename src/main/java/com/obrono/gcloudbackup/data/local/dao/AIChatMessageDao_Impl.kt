package com.obrono.gcloudbackup.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.obrono.gcloudbackup.data.local.entity.AIChatMessageEntity

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Suppress(
    "NAME_SHADOWING",
    "UNCHECKED_CAST",
    "LocalVariableName",
    "REDUNDANT_NULLABLE",
    "RemoveExplicitTypeArguments",
)
/**
 * Room implementation of AIChatMessageDao over the ai_chat_messages table (schema of
 * AppDatabase_Impl: id, content, isUser, timestamp, type, searchResultJson, helpLinksJson).
 */
public class AIChatMessageDao_Impl(
    __db: RoomDatabase,
) : AIChatMessageDao {
    private val __db: RoomDatabase

    private val __insertAdapterOfAIChatMessageEntity: EntityInsertAdapter<AIChatMessageEntity>

    private val __deleteAdapterOfAIChatMessageEntity: EntityDeleteOrUpdateAdapter<AIChatMessageEntity>
    init {
        this.__db = __db
        this.__insertAdapterOfAIChatMessageEntity = object :
                EntityInsertAdapter<AIChatMessageEntity>() {
            protected override fun createQuery(): String =
                "INSERT OR REPLACE INTO `ai_chat_messages` (`id`,`content`,`isUser`,`timestamp`,`type`,`searchResultJson`,`helpLinksJson`) VALUES (?,?,?,?,?,?,?)"

            protected override fun bind(statement: SQLiteStatement, entity: AIChatMessageEntity) {
                statement.bindText(1, entity.id)
                statement.bindText(2, entity.content)
                val _tmp: Int = if (entity.isUser) 1 else 0
                statement.bindLong(3, _tmp.toLong())
                statement.bindLong(4, entity.timestamp)
                statement.bindText(5, entity.type)
                val _tmpSearchResultJson: String? = entity.searchResultJson
                if (_tmpSearchResultJson == null) {
                    statement.bindNull(6)
                } else {
                    statement.bindText(6, _tmpSearchResultJson)
                }
                val _tmpHelpLinksJson: String? = entity.helpLinksJson
                if (_tmpHelpLinksJson == null) {
                    statement.bindNull(7)
                } else {
                    statement.bindText(7, _tmpHelpLinksJson)
                }
            }
        }
        this.__deleteAdapterOfAIChatMessageEntity = object :
                EntityDeleteOrUpdateAdapter<AIChatMessageEntity>() {
            protected override fun createQuery(): String =
                "DELETE FROM `ai_chat_messages` WHERE `id` = ?"

            protected override fun bind(statement: SQLiteStatement, entity: AIChatMessageEntity) {
                statement.bindText(1, entity.id)
            }
        }
    }

    public override suspend fun insertMessage(message: AIChatMessageEntity): Unit =
        performSuspending(__db, false, true) { _connection ->
        __insertAdapterOfAIChatMessageEntity.insert(_connection, message)
    }

    public override suspend fun insertMessages(messages: List<AIChatMessageEntity>): Unit =
        performSuspending(__db, false, true) { _connection ->
        __insertAdapterOfAIChatMessageEntity.insert(_connection, messages)
    }

    public override suspend fun deleteMessage(message: AIChatMessageEntity): Unit =
        performSuspending(__db, false, true) { _connection ->
        __deleteAdapterOfAIChatMessageEntity.handle(_connection, message)
    }

    public override suspend fun getAllMessages(): List<AIChatMessageEntity> {
        val _sql: String = "SELECT * FROM ai_chat_messages ORDER BY timestamp ASC"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                __readAIChatMessageEntities(_stmt)
            } finally {
                _stmt.close()
            }
        }
    }

    public override fun observeAllMessages(): Flow<List<AIChatMessageEntity>> {
        val _sql: String = "SELECT * FROM ai_chat_messages ORDER BY timestamp ASC"
        return createFlow(__db, false, arrayOf("ai_chat_messages")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                __readAIChatMessageEntities(_stmt)
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun getMessagesAfter(timestamp: Long): List<AIChatMessageEntity> {
        val _sql: String = "SELECT * FROM ai_chat_messages WHERE timestamp > ? ORDER BY timestamp ASC"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, timestamp)
                __readAIChatMessageEntities(_stmt)
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun getMessageCount(): Int {
        val _sql: String = "SELECT COUNT(*) FROM ai_chat_messages"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _result: Int
                if (_stmt.step()) {
                    _result = _stmt.getLong(0).toInt()
                } else {
                    _result = 0
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun clearAllMessages(): Unit = performSuspending(__db, false, true) { _connection ->
        val _sql: String = "DELETE FROM ai_chat_messages"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    public override suspend fun deleteOldestMessages(count: Int): Unit = performSuspending(__db, false, true) { _connection ->
        val _sql: String =
            "DELETE FROM ai_chat_messages WHERE id IN (SELECT id FROM ai_chat_messages ORDER BY timestamp ASC LIMIT ?)"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindLong(_argIndex, count.toLong())
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    public override suspend fun updateSearchResult(
        messageId: String,
        searchResultJson: String?,
        content: String,
    ): Unit = performSuspending(__db, false, true) { _connection ->
        val _sql: String = "UPDATE ai_chat_messages SET searchResultJson = ?, content = ? WHERE id = ?"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            if (searchResultJson == null) _stmt.bindNull(1) else _stmt.bindText(1, searchResultJson)
            _stmt.bindText(2, content)
            _stmt.bindText(3, messageId)
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    private fun __readAIChatMessageEntities(_stmt: SQLiteStatement): List<AIChatMessageEntity> {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfIsUser: Int = getColumnIndexOrThrow(_stmt, "isUser")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfSearchResultJson: Int = getColumnIndexOrThrow(_stmt, "searchResultJson")
        val _columnIndexOfHelpLinksJson: Int = getColumnIndexOrThrow(_stmt, "helpLinksJson")
        val _result: MutableList<AIChatMessageEntity> = mutableListOf()
        while (_stmt.step()) {
            val _tmpSearchResultJson: String? = if (_stmt.isNull(_columnIndexOfSearchResultJson)) null
                else _stmt.getText(_columnIndexOfSearchResultJson)
            val _tmpHelpLinksJson: String? = if (_stmt.isNull(_columnIndexOfHelpLinksJson)) null
                else _stmt.getText(_columnIndexOfHelpLinksJson)
            _result.add(
                AIChatMessageEntity(
                    id = _stmt.getText(_columnIndexOfId),
                    content = _stmt.getText(_columnIndexOfContent),
                    isUser = _stmt.getLong(_columnIndexOfIsUser).toInt() != 0,
                    timestamp = _stmt.getLong(_columnIndexOfTimestamp),
                    type = _stmt.getText(_columnIndexOfType),
                    searchResultJson = _tmpSearchResultJson,
                    helpLinksJson = _tmpHelpLinksJson
                )
            )
        }
        return _result
    }

    public companion object {
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
