/*
 * Checks PhotoRepository's description worker against an in-memory Room database and a real
 * LiteRtLmManager, with the model file written from the host's bytes before each test. Tests drive
 * the worker through setVisiblePhotos, requestPriorityGeneration and generateDescription, then
 * poll the stored state strings with until, because generation runs on its own coroutines. They
 * cover a priority request pushing aside an in-flight visible photo, an ERROR photo being skipped
 * until asked for, and describing a uri that comes from another content provider.
 */
package com.teltetor.data.repository

import android.content.pm.ProviderInfo
import android.net.Uri
import androidx.room.Room
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.teltetor.data.local.LiteRtLmManager
import com.teltetor.data.local.ModelDownloadService
import com.teltetor.data.local.SettingsDataStore
import com.teltetor.data.local.TelteTorDatabase
import com.teltetor.data.model.Backend
import com.teltetor.data.model.Photo
import com.teltetor.stubs.MediaStubProvider
import com.teltetor.stubs.PhoneRule
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowContentResolver

/** The worker's rules, on a repository over an in-memory database, with the model in place. */
@RunWith(AndroidJUnit4::class)
class PhotoRepositoryWorkerTest {
    /**
     * Sample images are written per test instance, so a test that overwrites a file leaves the
     * others untouched.
     */
    private val photos = Files.createTempDirectory("photos").toFile().also { MediaStubProvider.writeSamples(it) }

    @get:Rule
    val phone = PhoneRule(photos)

    private lateinit var db: TelteTorDatabase
    private lateinit var engine: LiteRtLmManager
    private lateinit var repository: PhotoRepository

    @Before
    fun setUp() {
        ModelDownloadService.getModelFile(phone.app).writeBytes(phone.host.bytes)
        // A fresh in-memory database per test, closed in tearDown, so no state carries over
        // between tests.
        db = Room.inMemoryDatabaseBuilder(phone.app, TelteTorDatabase::class.java).build()
        engine = LiteRtLmManager(phone.app)
        repository = PhotoRepository(phone.app, db.photoDescriptionDao(), engine, SettingsDataStore(phone.app))
    }

    @After
    fun tearDown() = db.close()

    /**
     * Null until the worker writes a row for this id; otherwise the raw state string compared in
     * the waits below.
     */
    private suspend fun state(photo: Photo) = db.photoDescriptionDao().getDescription(photo.id)?.state

    /**
     * Checks every 20 ms and fails with a timeout after 30 seconds.
     */
    private suspend fun until(condition: suspend () -> Boolean) = withTimeout(30_000) {
        while (!condition()) delay(20)
    }

    @Test
    fun requestByHandCancelsTheVisiblePhotoInFlightAndGoesFirst() = runBlocking {
        // The first three photos in newest-first order are alert, settings and sunset.
        val (alert, settings, sunset) = repository.getPhotosOnce()
        engine.initialize(Backend.CPU, 0.8f, 0.95f, 10)
        // Another conversation keeps the engine busy, so the visible photo stays in flight.
        val busy = CompletableDeferred<Unit>()
        // busy completes at the first streamed chunk, showing the engine is taken; release holds
        // the collector on that chunk until the test lets it finish.
        val release = CompletableDeferred<Unit>()
        // Runs on IO so the runBlocking thread stays free to drive the rest of the test.
        launch(Dispatchers.IO) {
            engine.generateDescriptionStreaming(sunset.uri, 0.8f, 0.95f, 10).collect {
                busy.complete(Unit)
                release.await()
            }
        }
        busy.await()
        // alert is picked up but cannot start while the engine is held, so it stays GENERATING.
        repository.setVisiblePhotos(listOf(alert.id))
        until { state(alert) == "GENERATING" }
        // The priority request puts the in-flight alert back to NOT_GENERATED and moves settings
        // to GENERATING, as the next wait checks.
        repository.requestPriorityGeneration(settings.id)
        until { state(alert) == "NOT_GENERATED" && state(settings) == "GENERATING" }
        // Freeing the engine lets settings finish; alert, still visible, is then described as
        // well.
        release.complete(Unit)
        until { state(alert) == "GENERATED" && state(settings) == "GENERATED" }
        assertEquals("A 360 × 640 image, mostly white.", db.photoDescriptionDao().getDescription(settings.id)?.description)
    }

    @Test
    fun failedPhotoIsRetriedOnlyWhenAskedFor() = runBlocking {
        val (alert, settings) = repository.getPhotosOnce()
        val file = File(photos, "Screenshots/alert.png")
        val png = file.readBytes()
        // Replacing alert's bytes with text makes its description fail; the original bytes are
        // kept to restore it.
        file.writeText("not an image")
        repository.setVisiblePhotos(listOf(alert.id))
        until { state(alert) == "ERROR" }
        // Restoring the image leaves the ERROR state in place, so only an explicit request retries
        // it below.
        file.writeBytes(png)
        // alert comes first among the visible photos, yet only settings is described.
        repository.setVisiblePhotos(listOf(alert.id, settings.id))
        until { state(settings) == "GENERATED" }
        assertEquals("ERROR", state(alert))
        repository.requestPriorityGeneration(alert.id)
        until { state(alert) == "GENERATED" }
    }

    @Test
    fun photoSharedFromAnotherAppIsDescribedOnRequest() = runBlocking {
        // Another app's provider over the same folder: its uri is not MediaStore's, so the photo
        // is keyed by the uri's hash.
        val provider = MediaStubProvider(photos).apply { attachInfo(phone.app, ProviderInfo().apply { authority = "files" }) }
        ShadowContentResolver.registerProviderInternal("files", provider)
        // Id 4 in this provider is alert.png, as the next assertion confirms.
        val shared = repository.getPhotoFromUri(Uri.parse("content://files/images/4"))!!
        assertEquals("alert.png", shared.displayName)
        // Described without being made visible, so the request alone is enough to start it.
        repository.generateDescription(shared)
        until { state(shared) == "GENERATED" }
        assertEquals("A 360 × 640 image, mostly red.", db.photoDescriptionDao().getDescription(shared.id)?.description)
    }
}
