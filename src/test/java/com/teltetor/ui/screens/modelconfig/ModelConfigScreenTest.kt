/*
 * Tests the AI model configuration screen reached from the overflow menu: downloading from the
 * test host, cancelling and resuming with a Range header, showing a server error and retrying,
 * deleting, and keeping generation settings across visits. The compose rule launches MainActivity
 * inside the phone rule. waitFor idles the main looper and calls deliverStartedServices on each
 * poll, so services the screen starts are delivered while the test waits. downloaded checks the
 * final file against the host's bytes and that the temp file is gone.
 */
package com.teltetor.ui.screens.modelconfig

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.teltetor.MainActivity
import com.teltetor.data.local.LiteRtLmManager
import com.teltetor.data.local.ModelDownloadService
import com.teltetor.stubs.PhoneRule
import dagger.hilt.internal.GeneratedComponentManager
import java.nio.file.Files
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class ModelConfigScreenTest {
    // No photos: the description worker then has nothing to retry after the test, while this
    // test's media provider is gone.
    private val phone = PhoneRule(Files.createTempDirectory("photos").toFile())
    /**
     * Launches MainActivity before each test; the chain makes the phone rule's setup come first.
     */
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(phone).around(compose)

    private val model get() = ModelDownloadService.getModelFile(phone.app)
    private val temp get() = ModelDownloadService.getTempFile(phone.app)

    /**
     * Polls for up to 60 seconds.
     */
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(60_000) {
        shadowOf(Looper.getMainLooper()).idle()
        phone.deliverStartedServices()
        condition()
    }

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    private fun open() {
        compose.onNodeWithContentDescription("More options").performClick()
        click("AI Model Configuration")
        // The model name appears once the configuration screen is shown.
        waitFor { shown("Gemma 4 E2B IT") }
    }

    private fun downloaded() {
        waitFor { shown("Downloaded") }
        // The model file matches the served bytes and no temp file is left, so the download was
        // complete and moved into place.
        assertArrayEquals(phone.host.bytes, model.readBytes())
        assertFalse(temp.exists())
    }

    /** The Hilt singleton, read from the application's component. */
    private fun engine(): LiteRtLmManager {
        val component = (phone.app as GeneratedComponentManager<*>).generatedComponent()
        // The field name must match the one in the application's Hilt component, or
        // getDeclaredField throws NoSuchFieldException.
        val field = component.javaClass.getDeclaredField("liteRtLmManagerProvider").apply { isAccessible = true }
        return (field.get(component) as dagger.internal.Provider<*>).get() as LiteRtLmManager
    }

    @Test
    fun downloadPutsTheModelInPlaceAndInitializesTheEngine() {
        open()
        click("Download")
        downloaded()
        // The engine the app holds is ready once the download finishes, with no further call from
        // the test.
        assertTrue(engine().isReady())
    }

    @Test
    fun cancelledDownloadKeepsItsTempFileAndResumesWithRange() {
        open()
        click("Download")
        // Waits until some bytes have landed in the temp file and Cancel is offered, so the cancel
        // interrupts a download in progress.
        waitFor { temp.length() > 0 && shown("Cancel") }
        click("Cancel")
        waitFor { shown("Not downloaded") }
        val kept = temp.length()
        // A shorter temp file shows the cancel happened before the end and the partial file was
        // kept.
        assertTrue(kept < phone.host.bytes.size)
        click("Download")
        downloaded()
        // The resumed request asks from the kept length onward; with 1000 bytes kept the header is
        // "bytes=1000-".
        assertEquals("bytes=$kept-", phone.host.rangeHeaders.last())
    }

    @Test
    fun serverErrorIsShownAndRetryDownloads() {
        // The host fails the next request, which the screen reports as "HTTP 500".
        phone.host.failNext()
        open()
        click("Download")
        waitFor { shown("Error") }
        assertTrue(shown("HTTP 500"))
        click("Retry")
        downloaded()
    }

    @Test
    fun deleteRemovesTheModel() {
        // The model is present before the screen opens, so it starts at "Downloaded".
        model.writeBytes(phone.host.bytes)
        open()
        waitFor { shown("Downloaded") }
        click("Delete")
        waitFor { shown("Not downloaded") }
        assertFalse(model.exists())
    }

    @Test
    fun generationSettingsAreKeptAndShownAgain() {
        open()
        click("CPU")
        waitFor { cpuSelected() }
        slide("Temperature", 1.5f, "Temperature: 1.50")
        slide("Top-P", 0.5f, "Top-P: 0.50")
        slide("Top-K", 32f, "Top-K: 32")
        // Leaving and reopening reads the values back from storage rather than from the screen's
        // own state.
        compose.onNodeWithContentDescription("Back").performClick()
        open()
        waitFor { cpuSelected() && shown("Temperature: 1.50") && shown("Top-P: 0.50") && shown("Top-K: 32") }
    }

    private fun cpuSelected() =
        compose.onNodeWithText("CPU").fetchSemanticsNode().config.getOrNull(SemanticsProperties.Selected) == true

    /** Waits for each value to be stored, as the view model writes from the last stored settings. */
    private fun slide(slider: String, value: Float, label: String) {
        // Sets the slider's value directly; the label shows the format, such as 1.5 as "1.50" and
        // Top-K 32 as "32".
        compose.onNodeWithContentDescription(slider).performSemanticsAction(SemanticsActions.SetProgress) { it(value) }
        waitFor { shown(label) }
    }
}
