package com.teltetor.util

import com.teltetor.data.model.DescriptionState
import com.teltetor.data.model.Photo
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * What a screen reader hears for a photo when descriptions are shown: the description, or the
 * description state while there is none, then the date taken.
 */
fun buildPhotoContentDescription(photo: Photo): String {
    val descriptionPart = when (photo.descriptionState) {
        DescriptionState.GENERATED -> photo.description ?: "No description"
        DescriptionState.GENERATING -> "Generating description"
        DescriptionState.ERROR -> "Description failed"
        DescriptionState.NOT_GENERATED -> "Description not generated"
    }
    return "${descriptionPart.trimEnd('.')}. Photo taken on ${formatPhotoDate(photo.dateTaken)}"
}

/**
 * Long form of a date taken in epoch milliseconds, e.g. "March 5, 2026 at 14:30", in the default
 * locale and time zone.
 */
fun formatPhotoDate(millis: Long): String =
    SimpleDateFormat("MMMM d, yyyy 'at' HH:mm", Locale.getDefault()).format(Date(millis))

/**
 * Short form of a date taken in epoch milliseconds, e.g. "Mar 5, 2026".
 */
fun formatDateShort(millis: Long): String =
    SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(Date(millis))
