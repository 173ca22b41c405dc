package com.teltetor.util

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens the share chooser for one photo, granting the receiving app read access to the uri.
 */
fun sharePhoto(context: Context, uri: Uri) {
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "image/*"
        putExtra(Intent.EXTRA_STREAM, uri)
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    startChooser(context, intent, "Share photo")
}

/**
 * Opens the share chooser for plain text, such as a photo description.
 */
fun shareText(context: Context, text: String) {
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, text)
    }
    startChooser(context, intent, "Share text")
}

// NEW_TASK lets the chooser start from a context that is not an Activity.
private fun startChooser(context: Context, intent: Intent, title: String) {
    val chooser = Intent.createChooser(intent, title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(chooser)
}
