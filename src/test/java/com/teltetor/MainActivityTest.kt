package com.teltetor

import android.Manifest
import android.content.ContentUris
import android.content.Intent
import android.os.Looper
import android.provider.MediaStore
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.test.platform.app.InstrumentationRegistry
import com.teltetor.data.local.SettingsDataStore
import com.teltetor.stubs.PhoneRule
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    private val phone = PhoneRule(grantPhotoAccess = false)
    private val compose = createEmptyComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(phone).around(compose)

    private fun waitFor(condition: () -> Boolean) =
        compose.waitUntil(30_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    // Ids follow the stand-in's order: Camera forest 1, sea 2, sunset 3; Screenshots alert 4, settings 5.
    private fun share(id: Long) = Intent(phone.app, MainActivity::class.java).setAction(Intent.ACTION_SEND)
        .setType("image/png")
        .putExtra(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.getContentUri("external"), id))

    @Test
    fun sharedImageOpensItsPhotoScreenAtStartAndWhileRunning() {
        shadowOf(phone.app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        ActivityScenario.launch<MainActivity>(share(4)).use { scenario ->
            waitFor { shown("alert.png") }
            scenario.onActivity { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, share(2)) }
            waitFor { shown("sea.png") }
            // Access already granted: nothing is asked.
            scenario.onActivity { assertNull(shadowOf(it).lastRequestedPermission) }
        }
    }

    @Test
    fun firstStartAsksForPhotoAccessAndLaterStartsDoNot() {
        val settings = SettingsDataStore(phone.app).settings
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            waitFor { runBlocking { settings.first().hasRequestedPermissions } }
            scenario.onActivity {
                assertArrayEquals(arrayOf(Manifest.permission.READ_MEDIA_IMAGES), shadowOf(it).lastRequestedPermission.requestedPermissions)
            }
        }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            waitFor { compose.onAllNodes(hasContentDescription("Photo taken on", substring = true)).fetchSemanticsNodes().size == 5 }
            compose.waitForIdle()
            scenario.onActivity { assertNull(shadowOf(it).lastRequestedPermission) }
        }
    }
}
