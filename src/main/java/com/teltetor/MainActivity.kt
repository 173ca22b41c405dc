/*
 * Hosts the Compose navigation graph and holds two pieces of Compose state for it. sharedUri takes
 * the EXTRA_STREAM Uri of an ACTION_SEND intent in onCreate or onNewIntent and keeps it until the
 * graph calls onSharedUriHandled. awaitingPhotoAccess keeps the graph out of composition while
 * requestPhotoAccessOnce decides on the photo permission. Either the permission callback or the
 * stored settings flag clears it, so the graph composes only after that decision.
 */
package com.teltetor

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.IntentCompat
import androidx.lifecycle.lifecycleScope
import com.teltetor.data.local.SettingsDataStore
import com.teltetor.ui.TelteTorNavGraph
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Shows the navigation graph, hands it an image shared to the app, and asks for photo access once;
 * while that request is open the graph waits, so the photos are listed with the answer.
 */
@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {

    @Inject
    lateinit var settingsDataStore: SettingsDataStore

    /**
     * Compose state, so setting or clearing it recomposes the graph with the new value.
     */
    private var sharedUri by mutableStateOf<Uri?>(null)

    private var awaitingPhotoAccess by mutableStateOf(false)

    /**
     * Registered in a property initializer, before the activity starts, as the Activity Result API
     * requires. Whatever the answer, the callback only lets the graph compose again.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { awaitingPhotoAccess = false }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sharedUri = sharedImageUri(intent)
        setContent {
            MaterialTheme {
                if (!awaitingPhotoAccess) TelteTorNavGraph(sharedUri = sharedUri, onSharedUriHandled = { sharedUri = null })
            }
        }
        requestPhotoAccessOnce()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A later intent without an image Uri leaves a pending Uri in place rather than clearing
        // it.
        sharedImageUri(intent)?.let { sharedUri = it }
    }

    private fun sharedImageUri(intent: Intent?): Uri? =
        if (intent?.action == Intent.ACTION_SEND) {
            IntentCompat.getParcelableExtra(intent, Intent.EXTRA_STREAM, Uri::class.java)
        } else {
            null
        }

    /**
     * Asks only while access is missing and it was never asked before, then records that it asked.
     */
    private fun requestPhotoAccessOnce() {
        val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Manifest.permission.READ_MEDIA_IMAGES
        } else {
            Manifest.permission.READ_EXTERNAL_STORAGE
        }
        // Already granted: the flag stays false and the graph composes at once.
        if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) return
        awaitingPhotoAccess = true
        lifecycleScope.launch {
            val settings = settingsDataStore.settings.first()
            // On a later launch without access, the graph is hidden only until this stored flag
            // has been read.
            if (!settings.hasRequestedPermissions) {
                permissionLauncher.launch(permission)
                // Recorded right after launching, so a later start skips the request whatever the
                // user answers.
                settingsDataStore.markPermissionRequested()
            } else {
                awaitingPhotoAccess = false
            }
        }
    }
}
