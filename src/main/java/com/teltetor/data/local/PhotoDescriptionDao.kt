/*
 * Room access to photo_descriptions, keyed by photo_id. List queries return Flows that Room
 * re-emits whenever the table changes, while single lookups, writes and the status reset are
 * suspend calls.
 */
package com.teltetor.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface PhotoDescriptionDao {
    @Query("SELECT * FROM photo_descriptions WHERE photo_id IN (:ids)")
    fun getDescriptions(ids: List<Long>): Flow<List<PhotoDescriptionEntity>>

    @Query("SELECT * FROM photo_descriptions WHERE photo_id = :photoId")
    suspend fun getDescription(photoId: Long): PhotoDescriptionEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(entity: PhotoDescriptionEntity)

    @Query("DELETE FROM photo_descriptions WHERE photo_id = :photoId")
    suspend fun delete(photoId: Long)

    @Query("SELECT * FROM photo_descriptions ORDER BY generated_at DESC")
    fun getAllDescriptions(): Flow<List<PhotoDescriptionEntity>>

    /**
     * Every row in 'generating' goes back to 'pending'; rows in other states are left as they are.
     */
    @Query("UPDATE photo_descriptions SET status = 'pending' WHERE status = 'generating'")
    suspend fun resetStuckGenerating()
}
