/*
 * Room DAO for the ai_chat_messages table, holding a conversation ordered by timestamp. Writes go
 * through the REPLACE inserts or the targeted update of search results. Reads return the full
 * history oldest-first, either once or as a Flow that re-emits on table changes.
 * deleteOldestMessages trims history from the oldest end.
 */
package com.obrono.gcloudbackup.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.obrono.gcloudbackup.data.local.entity.AIChatMessageEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface AIChatMessageDao {

    /**
     * With REPLACE, inserting a message that conflicts on a key deletes the existing row and
     * stores this one in its place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMessage(message: AIChatMessageEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMessages(messages: List<AIChatMessageEntity>)

    @Query("SELECT * FROM ai_chat_messages ORDER BY timestamp ASC")
    suspend fun getAllMessages(): List<AIChatMessageEntity>

    @Query("SELECT * FROM ai_chat_messages ORDER BY timestamp ASC")
    fun observeAllMessages(): Flow<List<AIChatMessageEntity>>

    /**
     * The comparison is strict, so a message whose timestamp equals the argument is not returned.
     */
    @Query("SELECT * FROM ai_chat_messages WHERE timestamp > :timestamp ORDER BY timestamp ASC")
    suspend fun getMessagesAfter(timestamp: Long): List<AIChatMessageEntity>

    @Query("SELECT COUNT(*) FROM ai_chat_messages")
    suspend fun getMessageCount(): Int

    @Query("DELETE FROM ai_chat_messages")
    suspend fun clearAllMessages()

    @Delete
    suspend fun deleteMessage(message: AIChatMessageEntity)

    /**
     * The subquery picks the count earliest messages by timestamp, and the outer DELETE removes
     * those ids. For example, count 3 on five rows leaves the two newest. Count 0 deletes nothing.
     */
    @Query(
        """
        DELETE FROM ai_chat_messages
        WHERE message_id IN (
            SELECT message_id
            FROM ai_chat_messages
            ORDER BY timestamp ASC
            LIMIT :count
        )
        """
    )
    suspend fun deleteOldestMessages(count: Int)

    /**
     * Both columns are overwritten together, and passing null clears search_result_json. An
     * unknown messageId matches no row and changes nothing.
     */
    @Query(
        """
        UPDATE ai_chat_messages
        SET search_result_json = :searchResultJson,
            content = :content
        WHERE message_id = :messageId
        """
    )
    suspend fun updateSearchResult(
        messageId: String,
        searchResultJson: String?,
        content: String
    )
}
