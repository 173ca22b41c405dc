package com.teltetor.data.model

import android.net.Uri

/**
 * A MediaStore image joined with its stored description. Fields that a shared Uri may lack have
 * defaults.
 */
data class Photo(
    val id: Long,
    val uri: Uri,
    val displayName: String,
    val dateTaken: Long,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val width: Int = 0,
    val height: Int = 0,
    val mimeType: String = "",
    val bucketName: String = "",
    val isFavorite: Boolean = false,
    val description: String? = null,
    val descriptionState: DescriptionState = DescriptionState.NOT_GENERATED,
    val error: String? = null
)
