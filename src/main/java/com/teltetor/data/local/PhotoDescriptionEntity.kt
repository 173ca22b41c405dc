/*
 * Defines the Room table holding one description row per photo id, with status text, an optional
 * error and a creation-time timestamp.
 */
package com.teltetor.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The property state is stored in the column named status, and generatedAt defaults to the time
 * the object is built.
 */
@Entity(tableName = "photo_descriptions")
data class PhotoDescriptionEntity(
    @PrimaryKey @ColumnInfo(name = "photo_id") val photoId: Long,
    val description: String?,
    @ColumnInfo(name = "status") val state: String,
    val error: String? = null,
    @ColumnInfo(name = "generated_at") val generatedAt: Long = System.currentTimeMillis()
)
