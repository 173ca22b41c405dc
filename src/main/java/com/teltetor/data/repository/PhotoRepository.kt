/*
 * Keeps a queue of photo-description jobs and runs them one at a time in the background, merging
 * MediaStore image rows with description rows stored through the DAO. A single worker coroutine
 * picks the next id, preferring ids from the priority queue over the ids the UI reports as
 * visible. It runs one generation job, writes its result back as GENERATING, GENERATED, ERROR or
 * NOT_GENERATED, then loops. When there is nothing to do, the worker sleeps until the visible
 * list, the queue or the settings change. A collector cancels a running visible-photo job as soon
 * as a manual request arrives, and the cancelled photo is reset so it can be picked again.
 */
package com.teltetor.data.repository

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Log

import com.teltetor.data.local.LiteRtLmManager
import com.teltetor.data.local.ModelDownloadService
import com.teltetor.data.local.PhotoDescriptionDao
import com.teltetor.data.local.PhotoDescriptionEntity
import com.teltetor.data.local.SettingsDataStore
import com.teltetor.data.model.Album
import com.teltetor.data.model.DescriptionState
import com.teltetor.data.model.Photo

import dagger.hilt.android.qualifiers.ApplicationContext

import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update

/**
 * One instance per app, so one worker and one queue serve every screen; the worker starts in the
 * constructor.
 */
@Singleton
class PhotoRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val dao: PhotoDescriptionDao,
    private val liteRtLmManager: LiteRtLmManager,
    private val settingsDataStore: SettingsDataStore
) {

    /**
     * SupervisorJob keeps a failing child from cancelling the whole scope, and the IO dispatcher
     * suits the MediaStore and database calls the worker makes.
     */
    private val repositoryScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * The order matters, because findNextPhotoToGenerate takes the first qualifying id in list
     * order.
     */
    private val visiblePhotoIds = MutableStateFlow<List<Long>>(emptyList())
    /**
     * Holds distinct ids in request order; the worker drops an id only after its job finishes
     * normally.
     */
    private val priorityQueue = MutableStateFlow<List<Long>>(emptyList())
    
    /**
     * Kept so that calling startWorker again cancels the previous loop before starting a new one.
     */
    private var workerJob: Job? = null
    /**
     * Volatile because the priority collector and the worker loop can run on different IO threads.
     */
    @Volatile
    private var currentGenerationJob: Job? = null
    /**
     * Set only while a generation runs, after its job; the priority collector reads it to decide
     * whether to cancel.
     */
    @Volatile
    private var currentPhotoId: Long? = null
    /**
     * Photos handed to generateDescription while queued, so one shared from outside MediaStore
     * (keyed by its uri's hash) is still found.
     */
    private val requestedPhotos = ConcurrentHashMap<Long, Photo>()

    init {
        startWorker()
    }

    private fun startWorker() {
        workerJob?.cancel()
        workerJob = repositoryScope.launch {
            // Monitor priority changes to cancel current generation if needed
            launch {
                // Example: the worker is describing visible photo 5 and the user requests 9, so
                // the queue becomes [9]. Since 5 is not in it, the job is cancelled, 5 is reset to
                // NOT_GENERATED, and the next loop picks 9.
                priorityQueue.collect { priorityIds ->
                    val current = currentPhotoId
                    // An empty queue never cancels, and a running priority id is never cancelled
                    // by a newer request, because it is still in the queue.
                    if (current != null && priorityIds.isNotEmpty() && !priorityIds.contains(current)) {
                        currentGenerationJob?.cancel("Prioritize manual request")
                    }
                }
            }

            // Each pass handles at most one photo, so a changed queue or visible list takes effect
            // at the next pass.
            while (isActive) {
                val nextId = findNextPhotoToGenerate()
                if (nextId != null) {
                    // Only start if model is available
                    if (ModelDownloadService.isModelDownloaded(context)) {
                        // Started by join below, once the collector can see both the job and the id.
                        currentGenerationJob = launch(start = CoroutineStart.LAZY) {
                            // MediaStore is tried first; the stored Photo covers shared images
                            // whose hash id MediaStore doesn't know.
                            val photo = getPhoto(nextId) ?: requestedPhotos[nextId]
                            // A visible photo is described only while it is still NOT_GENERATED. A
                            // queued photo is described in any state, which lets a manual request
                            // retry an ERROR photo.
                            if (photo != null && (photo.descriptionState == DescriptionState.NOT_GENERATED || 
                                                priorityQueue.value.contains(nextId))) {
                                generateDescriptionInternal(photo)
                            }
                            
                            // Remove from priority queue after handling
                            priorityQueue.update { it.filter { id -> id != nextId } }
                            requestedPhotos.remove(nextId)
                        }
                        currentPhotoId = nextId
                        // join starts the lazy job and suspends the loop until it ends. A
                        // cancelled child does not throw out of join, so the loop simply goes on.
                        currentGenerationJob?.join()
                        currentGenerationJob = null
                        currentPhotoId = null
                    } else {
                        // If model not found, wait before retrying to avoid CPU spin
                        delay(10000)
                    }
                } else {
                    // Wait for visible photos to change, priority queue to update or settings to change
                    combine(visiblePhotoIds, priorityQueue, settingsDataStore.settings) { _, _, _ -> }
                        .first { findNextPhotoToGenerate() != null }
                }
            }
        }
    }

    /**
     * Priority ids win and may be NOT_GENERATED or ERROR. An id missing from MediaStore also
     * passes, because both state checks see null; the worker then takes the photo that
     * generateDescription was given, or only drops the id from the queue.
     */
    private suspend fun findNextPhotoToGenerate(): Long? {
        // Reads the full MediaStore list plus all description rows on each call, so each worker
        // pass costs one full query.
        val allPhotos = getPhotosOnce()
        
        // 1. Check priority queue
        val nextPriority = priorityQueue.value.find { id ->
            val photo = allPhotos.find { it.id == id }
            // Example: a queued id in state ERROR passes here, while a GENERATING one is skipped,
            // so a photo already being written is not started twice.
            photo?.descriptionState != DescriptionState.GENERATED && 
            photo?.descriptionState != DescriptionState.GENERATING
        }
        if (nextPriority != null) return nextPriority

        // 2. Check visible photos if auto-gen is enabled
        val settings = settingsDataStore.settings.first()
        // With auto-generation off, only explicit requests are ever processed.
        if (!settings.autoGenerateDescriptions) return null

        // Only NOT_GENERATED qualifies here, so visible ERROR photos are not retried
        // automatically, and ids absent from MediaStore are skipped (null is not NOT_GENERATED).
        return visiblePhotoIds.value.find { id ->
            val photo = allPhotos.find { it.id == id }
            photo?.descriptionState == DescriptionState.NOT_GENERATED
        }
    }

    /**
     * Replacing the list wakes an idle worker through the combine in startWorker.
     */
    fun setVisiblePhotos(ids: List<Long>) {
        visiblePhotoIds.value = ids
    }

    fun requestPriorityGeneration(photoId: Long) {
        // distinct keeps the first occurrence, so [3, 7] plus 3 stays [3, 7] and a repeated
        // request does not move forward.
        priorityQueue.update { (it + photoId).distinct() }
    }

    /**
     * Emits again on each DAO emission and re-queries MediaStore each time; a MediaStore change on
     * its own does not trigger an emission.
     */
    fun getPhotos(): Flow<List<Photo>> = dao.getAllDescriptions().map { descriptions ->
        val descriptionMap = descriptions.associateBy { it.photoId }
        queryMediaStore().map { photo ->
            val entity = descriptionMap[photo.id]
            photo.copy(
                description = entity?.description,
                descriptionState = entity?.state?.let { DescriptionState.valueOf(it) } ?: DescriptionState.NOT_GENERATED,
                error = entity?.error
            )
        }
    }

    /**
     * A single snapshot: first() takes the current description list and stops collecting.
     */
    suspend fun getPhotosOnce(): List<Photo> = withContext(Dispatchers.IO) {
        val descriptions = dao.getAllDescriptions().first()
        val descriptionMap = descriptions.associateBy { it.photoId }
        queryMediaStore().map { photo ->
            val entity = descriptionMap[photo.id]
            photo.copy(
                description = entity?.description,
                descriptionState = entity?.state?.let { DescriptionState.valueOf(it) } ?: DescriptionState.NOT_GENERATED,
                error = entity?.error
            )
        }
    }

    suspend fun getPhoto(id: Long): Photo? = withContext(Dispatchers.IO) {
        // Scans the full MediaStore list, so ids that exist only as uri hashes return null here.
        val photo = queryMediaStore().find { it.id == id } ?: return@withContext null
        val entity = dao.getDescription(id)
        photo.copy(
            description = entity?.description,
            descriptionState = entity?.state?.let { DescriptionState.valueOf(it) } ?: DescriptionState.NOT_GENERATED,
            error = entity?.error
        )
    }

    /**
     * Builds a Photo for an incoming uri and attaches any stored description to it.
     */
    suspend fun getPhotoFromUri(uri: Uri): Photo? = withContext(Dispatchers.IO) {
        // Handle content:// canonical MediaStore URIs
        if (uri.authority == "media") {
            // A uri whose id cannot be parsed leaves id null and falls through to the hash-based
            // fallback.
            val id = try { ContentUris.parseId(uri) } catch (_: Exception) { null }
            // A parsed id returns the MediaStore result directly, even when that is null; the
            // fallback is not tried.
            if (id != null) return@withContext getPhoto(id)
        }

        // Fallback for non-canonical URIs
        var photo = Photo(
            id = uri.toString().hashCode().toLong(),
            uri = uri,
            displayName = uri.lastPathSegment ?: "Shared Photo",
            dateTaken = System.currentTimeMillis()
        )

        // Try to get more details from the URI
        try {
            // The provider may return null or omit columns, which is why each index is checked
            // before it is read; use closes the cursor.
            context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_TAKEN), null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val displayNameIdx = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)
                    val mimeTypeIdx = cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE)
                    val dateTakenIdx = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN)

                    photo = photo.copy(
                        displayName = if (displayNameIdx >= 0) cursor.getString(displayNameIdx) ?: photo.displayName else photo.displayName,
                        mimeType = if (mimeTypeIdx >= 0) cursor.getString(mimeTypeIdx) ?: "" else "",
                        dateTaken = if (dateTakenIdx >= 0) cursor.getLong(dateTakenIdx) else photo.dateTaken
                    )
                }
            }
        } catch (e: Exception) {
            // A failed metadata query only logs; the photo keeps its uri-derived name and the
            // current time.
            Log.e("PhotoRepository", "Failed to query URI metadata", e)
        }

        // Because the hash id is stable for the same uri string, a description saved earlier under
        // it is found again.
        val entity = dao.getDescription(photo.id)
        photo.copy(
            description = entity?.description,
            descriptionState = entity?.state?.let { DescriptionState.valueOf(it) } ?: DescriptionState.NOT_GENERATED,
            error = entity?.error
        )
    }

    suspend fun generateDescription(photo: Photo) {
        // Stored before enqueuing so that the worker, once it picks the id, can find photos that
        // are not in MediaStore.
        requestedPhotos[photo.id] = photo
        // Generation requests go through the priority queue
        requestPriorityGeneration(photo.id)
    }

    private suspend fun generateDescriptionInternal(photo: Photo) {
        // Settings are read once, so a change takes effect from the next photo.
        val settings = settingsDataStore.settings.first()
        
        // Mark as generating
        dao.upsert(
            PhotoDescriptionEntity(
                photoId = photo.id,
                description = null,
                state = "GENERATING",
                error = null
            )
        )

        try {
            // The backend and sampling values are applied at initialization only when the manager
            // is not ready; the sampling values are also passed with each request below.
            if (!liteRtLmManager.isReady()) {
                try {
                    liteRtLmManager.initialize(
                        backend = settings.aiBackend,
                        temperature = settings.temperature,
                        topP = settings.topP,
                        topK = settings.topK
                    )
                } catch (e: IllegalStateException) {
                    // The cause is recognised only by this message text; any other
                    // IllegalStateException ends up as ERROR.
                    if (e.message?.contains("Model file not found") == true) {
                        // Reset state so it can be picked up once model is downloaded
                        clearDescription(photo.id)
                        // The photo goes back to NOT_GENERATED, and the worker then drops its id
                        // from the priority queue.
                        return // Worker will pick it up later
                    }
                    throw e
                }
            }

            val description = liteRtLmManager.generateDescription(
                photoUri = photo.uri,
                temperature = settings.temperature,
                topP = settings.topP,
                topK = settings.topK
            )
            
            dao.upsert(
                PhotoDescriptionEntity(
                    photoId = photo.id,
                    description = description,
                    state = "GENERATED",
                    error = null
                )
            )
        } catch (e: CancellationException) {
            // Reset state to NOT_GENERATED so it can be retried later; NonCancellable lets this
            // write run in the cancelled coroutine.
            withContext(NonCancellable) { clearDescription(photo.id) }
            throw e // Re-throw to ensure coroutine completes as cancelled
        } catch (e: Exception) {
            // Any other failure is stored as ERROR with its message; only a manual request gets
            // such a photo generated again.
            Log.e("PhotoRepository", "Description generation failed", e)
            dao.upsert(
                PhotoDescriptionEntity(
                    photoId = photo.id,
                    description = null,
                    state = "ERROR",
                    error = e.localizedMessage ?: "Unknown error"
                )
            )
        }
    }

    /**
     * Writes an explicit NOT_GENERATED row, which the readers treat the same as having no row.
     */
    suspend fun clearDescription(photoId: Long) {
        dao.upsert(
            PhotoDescriptionEntity(
                photoId = photoId,
                description = null,
                state = "NOT_GENERATED",
                error = null
            )
        )
    }

    /**
     * Runs a blocking query on the caller's thread, grouping images by bucket id.
     */
    fun getAlbums(): List<Album> {
        val albums = mutableMapOf<String, Album>()
        val projection = arrayOf(
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media._ID
        )
        // Newest first, so the first row seen for each bucket becomes its cover.
        val sortOrder = "${MediaStore.Images.Media.DATE_TAKEN} DESC"

        context.contentResolver.query(
            getImageCollection(),
            projection,
            null,
            null,
            sortOrder
        )?.use { cursor ->
            val bucketIdCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID)
            val bucketNameCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
            val idCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)

            while (cursor.moveToNext()) {
                val id = cursor.getLong(bucketIdCol).toString()
                val name = cursor.getString(bucketNameCol) ?: "Unknown"
                val photoId = cursor.getLong(idCol)
                val uri = ContentUris.withAppendedId(getImageCollection(), photoId)

                // Example: a bucket with three images is inserted with count 0 on its first row
                // and reaches 3 after the increments, and its cover stays the newest image.
                val album = albums.getOrPut(id) {
                    Album(
                        id = id.toLong(),
                        name = name,
                        coverUri = uri,
                        photoCount = 0
                    )
                }
                // Increment count of photos in this query
                albums[id] = album.copy(photoCount = album.photoCount + 1)
            }
        }

        return albums.values.toList()
    }

    suspend fun toggleFavorite(photoId: Long, isFavorite: Boolean) {
        // No-op: favorites are not written
    }

    /**
     * Blocking query; the callers here wrap it in Dispatchers.IO, except getPhotos, which runs in
     * whatever context its flow is collected in.
     */
    private fun queryMediaStore(): List<Photo> {
        val photos = mutableListOf<Photo>()
        val projection = mutableListOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME
        ).apply {
            // These columns are requested only on versions that define them, and the indexes below
            // follow the same version checks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                add(MediaStore.Images.Media.LATITUDE)
                add(MediaStore.Images.Media.LONGITUDE)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                add(MediaStore.Images.Media.IS_FAVORITE)
            }
        }.toTypedArray()

        val sortOrder = "${MediaStore.Images.Media.DATE_TAKEN} DESC"

        context.contentResolver.query(
            getImageCollection(),
            projection,
            null,
            null,
            sortOrder
        )?.use { cursor ->
            val idCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
            val nameCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)
            val dateCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN)
            val widthCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH)
            val heightCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT)
            val mimeCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE)
            val bucketCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
            
            // getColumnIndex returns -1 for an absent column, and the reads below test for that.
            val latCol = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) cursor.getColumnIndex(MediaStore.Images.Media.LATITUDE) else -1
            val lonCol = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) cursor.getColumnIndex(MediaStore.Images.Media.LONGITUDE) else -1
            val favCol = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) cursor.getColumnIndex(MediaStore.Images.Media.IS_FAVORITE) else -1

            while (cursor.moveToNext()) {
                val id = cursor.getLong(idCol)
                val uri = ContentUris.withAppendedId(getImageCollection(), id)
                val lat = if (latCol >= 0) cursor.getDoubleOrNull(latCol) else null
                val lon = if (lonCol >= 0) cursor.getDoubleOrNull(lonCol) else null
                // IS_FAVORITE is stored as an integer, and only 1 counts as favorite.
                val isFav = if (favCol >= 0) cursor.getInt(favCol) == 1 else false

                photos.add(
                    Photo(
                        id = id,
                        uri = uri,
                        displayName = cursor.getString(nameCol) ?: "",
                        dateTaken = cursor.getLong(dateCol),
                        latitude = lat,
                        longitude = lon,
                        width = cursor.getInt(widthCol),
                        height = cursor.getInt(heightCol),
                        mimeType = cursor.getString(mimeCol) ?: "",
                        bucketName = cursor.getString(bucketCol) ?: "",
                        isFavorite = isFav
                    )
                )
            }
        }
        return photos
    }

    /**
     * Checks isNull first, so a missing coordinate stays null instead of being read as a number.
     */
    private fun Cursor.getDoubleOrNull(columnIndex: Int): Double? {
        return if (isNull(columnIndex)) null else getDouble(columnIndex)
    }

    /**
     * From Android Q the external volume is selected by name; older versions use the fixed
     * external uri.
     */
    private fun getImageCollection(): Uri {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
        } else {
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        }
    }
}
