package com.teltetor.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row per photo id. generatedAt defaults to object creation time in epoch milliseconds.
 */
@Entity(tableName = "photo_descriptions")
data class PhotoDescriptionEntity(
    @PrimaryKey val photoId: Long,
    val description: String?,
    val state: String,
    val error: String? = null,
    val generatedAt: Long = System.currentTimeMillis()
)
