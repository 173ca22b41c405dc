/*
 * Declares the version 1 Room database over the photo description table and exposes its DAO.
 */
package com.teltetor.data.local

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(
    entities = [PhotoDescriptionEntity::class],
    version = 1,
    exportSchema = false
)
abstract class TelteTorDatabase : RoomDatabase() {
    abstract fun photoDescriptionDao(): PhotoDescriptionDao
}
