/*
 * Drives the home screen through MainActivity with photo access granted: tab contents and order,
 * grid column count, list and grid switching, search, collections, favourites, the long-press
 * sheet and the overflow menu. launch stores the given AppSettings before the activity starts and
 * waits until all five sample cells are drawn, so each test begins from known settings. Cells are
 * read by their spoken description, and expected strings are rebuilt with the app's own formatting
 * helpers, so assertions compare exact text. Tests that need descriptions write the model file
 * before launching; close shuts the scenario, so every test must call launch.
 */
package com.teltetor.ui.screens.home

import android.content.ClipboardManager
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore.Images.Media
import androidx.compose.ui.semantics.SemanticsProperties.ContentDescription
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.teltetor.MainActivity
import com.teltetor.data.local.ModelDownloadService
import com.teltetor.data.local.SettingsDataStore
import com.teltetor.data.model.AppSettings
import com.teltetor.data.model.Photo
import com.teltetor.data.model.ViewMode
import com.teltetor.stubs.MediaStubProvider
import com.teltetor.stubs.PhoneRule
import com.teltetor.util.buildPhotoContentDescription
import com.teltetor.util.formatDateShort
import com.teltetor.util.formatPhotoDate
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class HomeScreenTest {
    private val photos = Files.createTempDirectory("photos").toFile().also { MediaStubProvider.writeSamples(it) }
    private val phone = PhoneRule(photos)
    private val compose = createEmptyComposeRule()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(phone).around(compose)

    private lateinit var scenario: ActivityScenario<MainActivity>
    /**
     * Expected cell order; the tests also index into it to find a file.
     */
    private val newestFirst = listOf("Screenshots/alert.png", "Screenshots/settings.png", "Camera/sunset.png", "Camera/forest.png", "Camera/sea.png")
    /**
     * onNode(alert) requires exactly one match, so this relies on alert's formatted date differing
     * from every other sample's.
     */
    private val alert = hasContentDescription(date("Screenshots/alert.png"), substring = true)
    private val cell = hasContentDescription("Photo taken on", substring = true)
    /**
     * A getter, so the path is resolved when used, after the phone rule has set up the
     * application.
     */
    private val model get() = ModelDownloadService.getModelFile(phone.app)

    @After
    fun close() = scenario.close()

    private fun date(path: String) = formatPhotoDate(File(photos, path).lastModified())
    /**
     * The Photo carries only the date taken, so the expected string has the date with no
     * description text.
     */
    private fun spoken(path: String) = buildPhotoContentDescription(Photo(0, Uri.EMPTY, "", File(photos, path).lastModified()))
    private fun cells() = compose.onAllNodes(cell).fetchSemanticsNodes().map { it.config[ContentDescription][0] }
    /**
     * Substring test on alert's description, used to wait for a state or a description to appear.
     */
    private fun alertSays(text: String) = compose.onAllNodes(alert).fetchSemanticsNodes().any { text in it.config[ContentDescription][0] }
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    /**
     * Reads what is stored, not what is shown, so tests can tell a saved choice from a drawn one.
     */
    private fun stored() = runBlocking { SettingsDataStore(phone.app).settings.first() }
    private fun waitFor(condition: () -> Boolean) =
        compose.waitUntil(30_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    private fun launch(settings: AppSettings = AppSettings()) {
        // Stored before launch, so the first settings the screen reads are these.
        runBlocking { SettingsDataStore(phone.app).updateSettings(settings) }
        scenario = ActivityScenario.launch(MainActivity::class.java)
        // All five samples must be drawn before a test continues.
        waitFor { cells().size == 5 }
    }

    private fun tap(text: String) {
        waitFor { shown(text) }
        compose.onNodeWithText(text).performClick()
    }

    private fun sheetOnAlert(action: String) {
        compose.onNode(alert).performTouchInput { longClick() }
        tap(action)
    }

    private fun sharedIntent(): Intent {
        // The share helpers wrap ACTION_SEND in a chooser, so the intent under test is read from
        // the chooser's EXTRA_INTENT.
        val chooser = shadowOf(phone.app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.also { assertEquals(Intent.ACTION_SEND, it.action) }
    }

    @Test
    fun photosTabListsNewestFirstInStoredColumnCount() {
        // With four columns the five cells fill one row of four and put the fifth on a second row.
        launch(AppSettings(gridColumns = 4))
        assertEquals(newestFirst.map(::spoken), cells())
        val bounds = compose.onAllNodes(cell).fetchSemanticsNodes().map { it.boundsInRoot }
        // Cells 0 and 3 share a top, cell 3 lies right of cell 2, and cell 4 wraps below: for
        // example tops 0,0,0,0,h and lefts rising across the first row.
        assertEquals(bounds[0].top, bounds[3].top)
        assertTrue(bounds[3].left > bounds[2].left && bounds[4].top > bounds[3].top)
    }

    @Test
    fun viewSwitchTogglesListAndGridAndKeepsTheChoice() {
        launch()
        // The short date is drawn only in list view, so its presence tells which view is showing.
        val listDate = formatDateShort(File(photos, newestFirst[0]).lastModified())
        compose.onNodeWithContentDescription("Switch to list view").performClick()
        // Waits for both the stored choice and the drawn view, so the choice is kept as well as
        // shown.
        waitFor { stored().viewMode == ViewMode.LIST && shown(listDate) }
        compose.onNodeWithContentDescription("Switch to grid view").performClick()
        waitFor { stored().viewMode == ViewMode.GRID && !shown(listDate) && cells().size == 5 }
    }

    @Test
    fun searchMatchesNameDescriptionAndAlbumIgnoringCase() {
        // Written before launch, so all five photos get descriptions, counted below by the word
        // "mostly".
        model.writeBytes(phone.host.bytes)
        launch()
        waitFor { cells().count { "mostly" in it } == 5 }
        compose.onNodeWithContentDescription("Search").performClick()
        // Each query is paired with the colours expected in newest-first order: "BLUE" matches
        // sea's description, "SunSet" a file name, "screenshots" an album, and the empty query
        // restores all five.
        for ((query, colours) in listOf("BLUE" to listOf("blue"), "SunSet" to listOf("orange"), "screenshots" to listOf("red", "white"), "" to listOf("red", "white", "orange", "green", "blue"))) {
            compose.onNode(hasSetTextAction()).performTextReplacement(query)
            waitFor { cells().size == colours.size }
            // Takes the word between "mostly " and the full stop; the query is the failure
            // message.
            assertEquals(query, colours, cells().map { it.substringAfter("mostly ").substringBefore('.') })
        }
    }

    @Test
    fun collectionsListAlbumsWithCoverAndCountAndOpenOne() {
        launch()
        tap("Collections")
        // Covers are the newest photo of each album: sunset orange, alert red.
        waitFor { coverColour("Camera, 3 photos") == 0xFF8C00 && coverColour("Screenshots, 2 photos") == 0xFF0000 }
        compose.onNodeWithContentDescription("Camera, 3 photos").performClick()
        waitFor { cells().size == 3 }
        assertTrue(shown("Camera") && shown("3 photos"))
        // drop(2) leaves the Camera photos newest first: sunset, forest, sea.
        assertEquals(newestFirst.drop(2).map(::spoken), cells())
        compose.onNodeWithContentDescription("Back").performClick()
        // The app title and all five cells show the Photos tab is back.
        waitFor { cells().size == 5 && shown("TelteTor") }
    }

    private fun coverColour(album: String): Int {
        // singleOrNull returns null unless exactly one card matches, and then -1 is returned.
        val card = compose.onAllNodes(hasContentDescription(album)).fetchSemanticsNodes().singleOrNull()?.boundsInWindow ?: return -1
        var colour = -1
        scenario.onActivity {
            // Draws the whole decor view into a bitmap and samples the point at the card's
            // horizontal centre, half its width below its top.
            val view = it.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // Masking with 0xFFFFFF drops alpha, so the result compares with plain RGB values.
            colour = bitmap.getPixel(card.center.x.toInt(), (card.top + card.width / 2).toInt()) and 0xFFFFFF
        }
        return colour
    }

    @Test
    fun favoritesTabShowsTheProvidersFavorites() {
        val sea = ContentUris.withAppendedId(Media.getContentUri("external"), 2)
        // Marks sea as a favourite through the resolver before launch, so the Favorites tab has
        // exactly one photo.
        phone.app.contentResolver.update(sea, ContentValues().apply { put(Media.IS_FAVORITE, 1) }, null, null)
        launch()
        tap("Favorites")
        waitFor { cells().size == 1 }
        assertEquals(listOf(spoken("Camera/sea.png")), cells())
    }

    @Test
    fun longPressSheetSendsAndOpensThePhoto() {
        launch()
        sheetOnAlert("Send")
        // The sent uri must be alert's MediaStore uri, id 4.
        assertEquals(ContentUris.withAppendedId(Media.getContentUri("external"), 4), sharedIntent().getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))
        sheetOnAlert("Open Photo")
        waitFor { shown("alert.png") }
    }

    @Test
    fun longPressSheetDescribesCopiesSharesAndRegenerates() {
        val image = File(photos, newestFirst[0])
        // Moving alert's file away makes the first generation fail; moving it back lets Retry
        // succeed.
        val away = File(photos, "away.bin").also { image.renameTo(it) }
        model.writeBytes(phone.host.bytes)
        // Automatic generation is off, so nothing is described until the sheet asks.
        launch(AppSettings(autoGenerateDescriptions = false))
        sheetOnAlert("Generate Description")
        waitFor { alertSays("Description failed") }
        away.renameTo(image)
        sheetOnAlert("Retry Description")
        val description = "A 360 × 640 image, mostly red."
        waitFor { alertSays(description) }
        sheetOnAlert("Copy Description")
        scenario.onActivity { assertEquals(description, it.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text) }
        sheetOnAlert("Share Description")
        assertEquals(description, sharedIntent().getStringExtra(Intent.EXTRA_TEXT))
        // Without the model the request waits, and is served once the model is back.
        model.delete()
        // With the model file deleted, the request waits in NOT_GENERATED instead of failing.
        sheetOnAlert("Regenerate Description")
        waitFor { alertSays("Description not generated") }
        model.writeBytes(phone.host.bytes)
        // Writing the model back serves the waiting request with no further tap.
        waitFor { alertSays(description) }
    }

    @Test
    fun moreMenuOpensEachScreen() {
        launch()
        // Each title is both the menu item and the new screen's heading; the vanished More options
        // button shows home has been replaced.
        for (title in listOf("General Settings", "AI Model Configuration", "Help & Support", "About TelteTor")) {
            compose.onNodeWithContentDescription("More options").performClick()
            tap(title)
            waitFor { shown(title) && compose.onAllNodes(hasContentDescription("More options")).fetchSemanticsNodes().isEmpty() }
            compose.onNodeWithContentDescription("Back").performClick()
            // Back returns to home, with all five cells drawn before the next title.
            waitFor { cells().size == 5 }
        }
    }
}
