/*
 * Immutable value for one album: id, name, nullable cover Uri and photo count.
 */
package com.teltetor.data.model

import android.net.Uri

data class Album(
    val id: Long,
    val name: String,
    val coverUri: Uri?,
    val photoCount: Int
)
