/*
 * About screen inside BackScaffold. It looks up the installed versionName once and shows a fixed
 * explanation of the app. It then shows the name, size and description taken from a default
 * ModelInfo.
 */
package com.teltetor.ui.screens.about

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.teltetor.data.model.ModelInfo
import com.teltetor.ui.BackScaffold

/**
 * What the app does, its installed version and the model it uses.
 */
@Composable
fun AboutScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // versionName comes from the installed package, so it always matches the running build.
    val versionName = remember {
        // Inside remember, so the package lookup runs once rather than on every recomposition.
        context.packageManager.getPackageInfo(context.packageName, 0).versionName
    }
    // Only name, sizeBytes and description of this default-constructed ModelInfo are used here.
    val model = ModelInfo()

    BackScaffold("About TelteTor", onBack) {
        Text("TelteTor", style = MaterialTheme.typography.titleLarge)
        Text("Version $versionName", style = MaterialTheme.typography.bodyMedium)
        Spacer(modifier = Modifier.height(12.dp))
        Text(
            "TelteTor shows the photos on your phone and writes a short description of each one, " +
                "so people who use a screen reader can hear what a photo shows. The descriptions " +
                "are written by an AI model that runs on the phone itself, so your photos are not " +
                "sent anywhere to be described.",
            style = MaterialTheme.typography.bodyMedium
        )
        Spacer(modifier = Modifier.height(16.dp))
        Text("AI model", style = MaterialTheme.typography.titleMedium)
        Text(model.name, style = MaterialTheme.typography.bodyMedium)
        // Bytes are divided by 2^30 and shown with two decimals; for example, 2,770,000,000 bytes
        // gives 2.58 GB. format uses the default locale, so some devices show a decimal comma.
        Text("Size: %.2f GB".format(model.sizeBytes / 1_073_741_824.0), style = MaterialTheme.typography.bodyMedium)
        Text(model.description, style = MaterialTheme.typography.bodyMedium)
    }
}
