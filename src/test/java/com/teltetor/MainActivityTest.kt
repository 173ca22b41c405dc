/*
 * Drives MainActivity under Robolectric with photo access not granted at first. It checks that a
 * shared image opens that photo's screen both at launch and through onNewIntent, and that the
 * first start asks for READ_MEDIA_IMAGES exactly once. firstStart is shared by the grant and deny
 * tests: it answers the request by calling onRequestPermissionsResult directly, runs the test's
 * own check, then relaunches to show nothing is asked again. waitFor idles the main looper on each
 * poll, so work posted there keeps running while the test waits.
 */
package com.teltetor

import android.Manifest
import android.content.ContentUris
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import androidx.compose.ui.semantics.SemanticsProperties.ContentDescription
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.test.platform.app.InstrumentationRegistry
import com.teltetor.data.local.SettingsDataStore
import com.teltetor.data.model.Photo
import com.teltetor.stubs.MediaStubProvider
import com.teltetor.stubs.PhoneRule
import com.teltetor.util.buildPhotoContentDescription
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    /**
     * The sample files are written when the test instance is built, before any rule runs, so their
     * lastModified times are fixed for the dates the assertions rebuild.
     */
    private val photos = Files.createTempDirectory("photos").toFile().also { MediaStubProvider.writeSamples(it) }
    /**
     * Access starts ungranted so the permission flow can run; the share test grants it by hand.
     */
    private val phone = PhoneRule(photos, grantPhotoAccess = false)
    private val compose = createEmptyComposeRule()

    /**
     * outerRule(phone) wraps the compose rule, so the phone is set up before any activity starts
     * and torn down after it.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(phone).around(compose)

    /**
     * waitUntil alone does not advance Robolectric's paused main looper; idling it on each poll
     * lets posted coroutine and Compose work progress. Fails after 30 seconds.
     */
    private fun waitFor(condition: () -> Boolean) =
        compose.waitUntil(30_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    /**
     * fetchSemanticsNodes gives an empty list rather than failing when nothing matches, so this
     * can be polled.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    // Ids follow the stand-in's order: Camera forest 1, sea 2, sunset 3; Screenshots alert 4, settings 5.
    private fun share(id: Long) = Intent(phone.app, MainActivity::class.java).setAction(Intent.ACTION_SEND)
        .setType("image/png")
        .putExtra(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.getContentUri("external"), id))

    @Test
    fun sharedImageOpensItsPhotoScreenAtStartAndWhileRunning() {
        // Granted before launch, so opening the shared uri needs no request, which the last
        // assertion checks.
        shadowOf(phone.app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        ActivityScenario.launch<MainActivity>(share(4)).use { scenario ->
            waitFor { shown("alert.png") }
            // callActivityOnNewIntent hands share(2) to the running activity, the path taken when
            // the app is already open.
            scenario.onActivity { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, share(2)) }
            waitFor { shown("sea.png") }
            // Access already granted: nothing is asked.
            scenario.onActivity { assertNull(shadowOf(it).lastRequestedPermission) }
        }
    }

    /**
     * Every photo cell's description contains "Photo taken on", so this substring finds the cells;
     * the first ContentDescription entry is the spoken text.
     */
    private fun cells() = compose.onAllNodes(hasContentDescription("Photo taken on", substring = true))
        .fetchSemanticsNodes().map { it.config[ContentDescription][0] }

    /**
     * First start without photo access: the request is made and no photo is listed before the
     * user answers it; then [answered] runs, and a later start asks nothing.
     */
    private fun firstStart(grant: Boolean, answered: () -> Unit) {
        // Reads the data store directly, so the test sees hasRequestedPermissions change without
        // going through the UI.
        val settings = SettingsDataStore(phone.app).settings
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            waitFor { runBlocking { settings.first().hasRequestedPermissions } }
            // Letting composition settle after the flag is set means an empty list shows no photo
            // was listed before the answer, not merely that none was drawn yet.
            compose.waitForIdle()
            assertEquals(emptyList<String>(), cells())
            scenario.onActivity {
                // The recorded request's code and permissions are passed back unchanged, so the
                // result matches the request the activity made.
                val request = shadowOf(it).lastRequestedPermission
                assertArrayEquals(arrayOf(Manifest.permission.READ_MEDIA_IMAGES), request.requestedPermissions)
                // The shadow grant comes before the result is delivered, so the granted state is
                // already in place when the activity handles the answer.
                if (grant) shadowOf(phone.app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
                val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
                // One result per requested permission; the request holds only READ_MEDIA_IMAGES.
                it.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
            }
            answered()
        }
        // The second launch sees the stored flag, so a null lastRequestedPermission shows no new
        // request follows either answer.
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            waitFor { shown("Photos") }
            compose.waitForIdle()
            scenario.onActivity { assertNull(shadowOf(it).lastRequestedPermission) }
        }
    }

    @Test
    fun grantingPhotoAccessOnFirstStartListsThePhotosAtOnce() = firstStart(grant = true) {
        // All five samples appear after the grant, within the same launch.
        waitFor { cells().size == 5 }
        val newestFirst = listOf("Screenshots/alert.png", "Screenshots/settings.png", "Camera/sunset.png", "Camera/forest.png", "Camera/sea.png")
        // Each expected string is built from the file's lastModified time, so the check covers
        // both the newest-first order and the date each cell speaks.
        assertEquals(newestFirst.map { buildPhotoContentDescription(Photo(0, Uri.EMPTY, "", File(photos, it).lastModified())) }, cells())
    }

    @Test
    fun denyingPhotoAccessOnFirstStartShowsNoPhotos() = firstStart(grant = false) {
        // Waiting for the empty-state text first keeps the empty cell list from passing while
        // photos are still loading.
        waitFor { shown("No photos found") }
        assertEquals(emptyList<String>(), cells())
    }
}
