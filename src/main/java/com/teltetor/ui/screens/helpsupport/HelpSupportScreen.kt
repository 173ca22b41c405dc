/*
 * Help screen built from BackScaffold and four HelpSection calls, each a title and a body of fixed
 * text. The sections cover photo descriptions, downloading the model, long-press actions and
 * screen-reader actions. The text names settings, menu entries and buttons elsewhere in the app by
 * their labels, so it must be kept in step when those labels change.
 */
package com.teltetor.ui.screens.helpsupport

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.teltetor.ui.BackScaffold

/**
 * How to use the app, as plain text in one scrolling column.
 */
@Composable
fun HelpSupportScreen(onBack: () -> Unit) {
    // BackScaffold's scrolling column lets the four sections run longer than the screen.
    BackScaffold("Help & Support", onBack) {
        HelpSection(
            "Photo descriptions",
            "TelteTor writes a short description of each photo with an AI model that runs on " +
                "your phone, and a screen reader reads it when you move to the photo in the " +
                "gallery. While \"Generate descriptions automatically\" is on in General " +
                "Settings, descriptions are written for the photos on screen as you scroll. " +
                "\"Show descriptions in gallery\" decides whether the gallery shows and reads them."
        )
        // The model size here is fixed text. The About and model screens compute it from
        // ModelInfo.sizeBytes, so a different model needs this sentence changed by hand.
        HelpSection(
            "Downloading the model",
            "Descriptions need the AI model, which is downloaded once. Open More options at the " +
                "top of the gallery, choose AI Model Configuration and select Download. The " +
                "model is about 2.58 GB, so a Wi-Fi connection is best. The download shows a " +
                "notification while it runs. If you cancel it, the next download carries on " +
                "where it stopped. The same screen lets you delete the model and choose the " +
                "GPU or CPU backend and the generation settings."
        )
        HelpSection(
            "Long-press actions",
            "Long-press a photo in the gallery to see its actions. Open Photo opens the photo. " +
                "Send shares the photo with another app. Generate Description writes a " +
                "description for this photo before any other; after a failed attempt it reads " +
                "Retry Description, and once a description exists, Regenerate Description " +
                "writes a new one. Copy Description copies the description to the clipboard, " +
                "and Share Description sends its text to another app."
        )
        HelpSection(
            "Using a screen reader",
            "Each photo in the gallery also has two custom actions, so nothing needs a long " +
                "press: \"Open photo\" opens the photo, and \"Show actions\" opens the same " +
                "list of actions as a long press. With TalkBack, open the actions menu on a " +
                "photo and choose one."
        )
    }
}

/**
 * Title, a 4 dp gap, the body, then a 16 dp gap that separates it from the next section. The last
 * section keeps its trailing gap too.
 */
@Composable
private fun HelpSection(title: String, body: String) {
    Text(title, style = MaterialTheme.typography.titleMedium)
    Spacer(modifier = Modifier.height(4.dp))
    Text(body, style = MaterialTheme.typography.bodyMedium)
    Spacer(modifier = Modifier.height(16.dp))
}
