/*
 * Configuration screen for the on-device model. It collects uiState from ModelConfigViewModel and
 * shows the model's name, size and status. Below that comes one control set chosen by the download
 * status, then backend, temperature, Top-P and Top-K controls drawn from the stored settings. Each
 * click or slider move goes to the view model through bound reference objects or lambdas. The
 * screen keeps no state of its own, so shown values change only when uiState emits again.
 */
package com.teltetor.ui.screens.modelconfig

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.teltetor.data.local.ModelDownloadService.Companion.formatBytes
import com.teltetor.data.model.Backend
import com.teltetor.data.model.ModelDownloadStatus
import com.teltetor.ui.BackScaffold
import kotlin.math.roundToInt

/**
 * Model download and generation settings. Every change goes to the view model; the screen only
 * shows uiState.
 */
@Composable
fun ModelConfigScreen(
    onBack: () -> Unit,
    viewModel: ModelConfigViewModel = hiltViewModel()
) {
    // Collection pauses while the screen is below STARTED and resumes with the latest value.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val model = state.modelInfo
    val settings = state.settings
    // Built once per composition of this function and shared by every backend row below.
    val onBackendSelected = SetBackendReference(viewModel)

    BackScaffold("AI Model Configuration", onBack) {
        Text(model.name, style = MaterialTheme.typography.titleLarge)
        Spacer(modifier = Modifier.height(4.dp))
        Text(model.description, style = MaterialTheme.typography.bodyMedium)
        Spacer(modifier = Modifier.height(8.dp))
        // Same conversion as the About screen: bytes over 2^30, with two decimals; for example,
        // 2,147,483,648 bytes shows 2.00 GB.
        LabelledValue("Size: ", "%.2f GB".format(model.sizeBytes / 1_073_741_824.0))
        LabelledValue(
            "Status: ",
            when (model.status) {
                ModelDownloadStatus.NOT_DOWNLOADED -> "Not downloaded"
                ModelDownloadStatus.DOWNLOADING -> "Downloading"
                ModelDownloadStatus.DOWNLOADED -> "Downloaded"
                ModelDownloadStatus.ERROR -> "Error"
            }
        )
        Spacer(modifier = Modifier.height(12.dp))

        // Each status offers the one action that fits it.
        when (model.status) {
            ModelDownloadStatus.NOT_DOWNLOADED -> {
                Button(onClick = StartDownloadReference(viewModel)) { Text("Download") }
            }
            ModelDownloadStatus.DOWNLOADING -> {
                val progress = state.progress
                // The total is 0 until the server answers, so the bar stays indeterminate
                // until then.
                if (progress.totalBytes > 0) {
                    // Fraction done; for example, 500 MB of 2,000 MB gives 0.25. The totalBytes >
                    // 0 check above keeps the divisor from being zero.
                    LinearProgressIndicator(
                        progress = { progress.downloadedBytes.toFloat() / progress.totalBytes },
                        modifier = Modifier
                            .fillMaxWidth()
                            .semantics { contentDescription = "Download progress" }
                    )
                } else {
                    LinearProgressIndicator(
                        modifier = Modifier
                            .fillMaxWidth()
                            .semantics { contentDescription = "Download progress" }
                    )
                }
                Spacer(modifier = Modifier.height(8.dp))
                // While the total is still 0, the right side shows formatBytes(0).
                Text("${formatBytes(progress.downloadedBytes)} / ${formatBytes(progress.totalBytes)}")
                Text("${formatBytes(progress.speedBps)}/s")
                // Whole minutes are rounded down, so 119 seconds shows About 1 min left.
                Text(formatTimeLeft(progress.estimatedSecondsRemaining))
                Spacer(modifier = Modifier.height(8.dp))
                OutlinedButton(onClick = CancelDownloadReference(viewModel)) { Text("Cancel") }
            }
            ModelDownloadStatus.DOWNLOADED -> {
                OutlinedButton(onClick = DeleteModelReference(viewModel)) { Text("Delete") }
            }
            ModelDownloadStatus.ERROR -> {
                // With no error message, only the Retry button shows.
                model.error?.let {
                    Text(it, color = MaterialTheme.colorScheme.error)
                    Spacer(modifier = Modifier.height(8.dp))
                }
                // Retry restarts the download by calling startDownload through
                // RetryDownloadReference.
                Button(onClick = RetryDownloadReference(viewModel)) { Text("Retry") }
            }
        }

        HorizontalDivider(modifier = Modifier.padding(vertical = 16.dp))

        Text("Backend", style = MaterialTheme.typography.titleMedium)
        // One row per Backend entry, in declaration order and labeled with the enum name, so
        // adding an entry adds a row.
        Backend.entries.forEach { backend ->
            // The whole row selects, so the label is as easy to hit as the radio button.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .selectable(
                        selected = settings.aiBackend == backend,
                        onClick = { onBackendSelected(backend) },
                        role = Role.RadioButton
                    )
                    .padding(vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // onClick is null, so the radio button takes no clicks or focus of its own, and
                // the row's selectable handles both.
                RadioButton(selected = settings.aiBackend == backend, onClick = null)
                Spacer(modifier = Modifier.width(8.dp))
                Text(backend.name)
            }
        }

        Spacer(modifier = Modifier.height(16.dp))
        // Two decimals in the default locale; for example, 0.7 shows Temperature: 0.70.
        Text("Temperature: %.2f".format(settings.temperature))
        // No steps are set, so any float from 0 to 2 can be sent, and each drag movement calls the
        // setter.
        Slider(
            value = settings.temperature,
            onValueChange = SetTemperatureReference(viewModel),
            valueRange = 0f..2f,
            modifier = Modifier.semantics { contentDescription = "Temperature" }
        )

        Text("Top-P: %.2f".format(settings.topP))
        // Same continuous behaviour as temperature, limited to 0..1.
        Slider(
            value = settings.topP,
            onValueChange = SetTopPReference(viewModel),
            valueRange = 0f..1f,
            modifier = Modifier.semantics { contentDescription = "Top-P" }
        )

        // The slider works in floats, so each move is rounded to the nearest Int before it reaches
        // setTopK. A snapped value such as 12.999 then becomes 13 rather than 12.
        Text("Top-K: ${settings.topK}")
        // 62 steps give the 64 whole values 1 to 64.
        Slider(
            value = settings.topK.toFloat(),
            onValueChange = { viewModel.setTopK(it.roundToInt()) },
            valueRange = 1f..64f,
            steps = 62,
            modifier = Modifier.semantics { contentDescription = "Top-K" }
        )
    }
}

/**
 * Label and value as two texts, so the value can be found by its own text.
 */
@Composable
private fun LabelledValue(label: String, value: String) {
    // No gap is placed between the two texts, so the label carries its own trailing space, as in
    // "Size: ".
    Row {
        Text(label, style = MaterialTheme.typography.bodyMedium)
        Text(value, style = MaterialTheme.typography.bodyMedium)
    }
}

/**
 * Seconds under a minute, whole minutes above, e.g. 12 gives "About 12 s left" and 150 gives
 * "About 2 min left".
 */
private fun formatTimeLeft(seconds: Long): String {
    // Integer division drops the remainder, so 60 is the first value shown in minutes, as About 1
    // min left.
    return if (seconds >= 60) "About ${seconds / 60} min left" else "About $seconds s left"
}
