// Stand-in for the system MediaStore images provider (authority "media"), on the test and start
// class paths only, because Robolectric ships no MediaStore provider. This is NOT the real
// provider: it indexes a folder of image files, each subfolder an album, into an in-memory SQLite
// table with the MediaStore.Images columns the app reads, and answers only query, update of
// IS_FAVORITE, openFile and getType.
package com.teltetor.stubs

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Build
import android.os.ParcelFileDescriptor
import android.provider.MediaStore.Images.Media
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.File
import java.io.FileNotFoundException
import javax.imageio.ImageIO

/**
 * Register in a Robolectric test with attachInfo(context, ProviderInfo().apply { authority = "media" })
 * (which calls onCreate) and ShadowContentResolver.registerProviderInternal("media", provider).
 * Files are indexed once, in onCreate. Item uris end in the row id, as ContentUris.withAppendedId
 * builds them on Media.getContentUri("external").
 */
class MediaStubProvider(private val root: File) : ContentProvider() {

    private lateinit var db: SQLiteDatabase

    @Suppress("DEPRECATION")
    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL(
            "CREATE TABLE $TABLE (${Media._ID} INTEGER PRIMARY KEY AUTOINCREMENT, ${Media.DATA} TEXT, " +
                "${Media.DISPLAY_NAME} TEXT, ${Media.DATE_TAKEN} INTEGER, ${Media.WIDTH} INTEGER, " +
                "${Media.HEIGHT} INTEGER, ${Media.MIME_TYPE} TEXT, ${Media.BUCKET_ID} INTEGER, " +
                "${Media.BUCKET_DISPLAY_NAME} TEXT, ${Media.LATITUDE} REAL, ${Media.LONGITUDE} REAL, " +
                "${Media.IS_FAVORITE} INTEGER NOT NULL DEFAULT 0)"
        )
        val albums = root.listFiles()?.filter { it.isDirectory }?.sortedBy { it.name }.orEmpty()
        for (album in albums) {
            val images = album.listFiles()?.filter { it.isFile && mimeType(it) != null }?.sortedBy { it.name }.orEmpty()
            for (image in images) {
                val (width, height) = size(image)
                db.insert(TABLE, null, ContentValues().apply {
                    put(Media.DATA, image.absolutePath)
                    put(Media.DISPLAY_NAME, image.name)
                    put(Media.DATE_TAKEN, image.lastModified())
                    put(Media.WIDTH, width)
                    put(Media.HEIGHT, height)
                    put(Media.MIME_TYPE, mimeType(image))
                    // The real provider derives the bucket id from the folder path in the same way.
                    put(Media.BUCKET_ID, album.absolutePath.lowercase().hashCode())
                    put(Media.BUCKET_DISPLAY_NAME, album.name)
                })
            }
        }
        return true
    }

    /**
     * Projection and sort order go to SQLite as given; an item uri adds its _ID to the selection.
     * The collection answers no rows to an app without photo access, as the real provider shows
     * such an app only the images it added itself (none here); an item uri answers anyway, as the
     * app that shares it grants access to it.
     */
    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor {
        if (itemId(uri) == null && !hasPhotoAccess()) return db.query(TABLE, projection, "0", null, null, null, null)
        val (where, args) = restrict(uri, selection, selectionArgs)
        return db.query(TABLE, projection, where, args, null, null, sortOrder)
    }

    private fun hasPhotoAccess(): Boolean {
        val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Manifest.permission.READ_MEDIA_IMAGES
        } else {
            Manifest.permission.READ_EXTERNAL_STORAGE
        }
        return context?.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Only IS_FAVORITE may change; values with any other column are rejected with
     * IllegalArgumentException.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        val columns = values?.keySet().orEmpty()
        require(columns.isNotEmpty() && columns.all { it == Media.IS_FAVORITE }) {
            "Only ${Media.IS_FAVORITE} can be updated, got ${columns.joinToString()}"
        }
        val (where, args) = restrict(uri, selection, selectionArgs)
        val count = db.update(TABLE, values, where, args)
        if (count > 0) context?.contentResolver?.notifyChange(uri, null)
        return count
    }

    /**
     * Opens the image read-only, whatever mode is asked for.
     */
    @Suppress("DEPRECATION")
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val path = column(uri, Media.DATA) ?: throw FileNotFoundException("No image for $uri")
        return ParcelFileDescriptor.open(File(path), ParcelFileDescriptor.MODE_READ_ONLY)
    }

    override fun getType(uri: Uri): String? =
        if (itemId(uri) == null) Media.CONTENT_TYPE else column(uri, Media.MIME_TYPE)

    override fun insert(uri: Uri, values: ContentValues?): Uri? =
        throw UnsupportedOperationException("MediaStubProvider does not insert")

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int =
        throw UnsupportedOperationException("MediaStubProvider does not delete")

    private fun itemId(uri: Uri): Long? = uri.lastPathSegment?.toLongOrNull()

    private fun restrict(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Pair<String?, Array<out String>?> {
        val id = itemId(uri) ?: return selection to selectionArgs
        val where = "${Media._ID} = ?" + (selection?.let { " AND ($it)" } ?: "")
        return where to arrayOf(id.toString()) + selectionArgs.orEmpty()
    }

    private fun column(uri: Uri, column: String): String? {
        val id = itemId(uri) ?: return null
        return db.query(TABLE, arrayOf(column), "${Media._ID} = ?", arrayOf(id.toString()), null, null, null).use {
            if (it.moveToFirst()) it.getString(0) else null
        }
    }

    companion object {
        private const val TABLE = "images"

        private fun mimeType(file: File): String? = when (file.extension.lowercase()) {
            "jpg", "jpeg" -> "image/jpeg"
            "png" -> "image/png"
            "webp" -> "image/webp"
            "gif" -> "image/gif"
            else -> null
        }

        /**
         * Reads only the header; 0 × 0 when ImageIO cannot read the format (WebP on a plain JDK).
         */
        private fun size(file: File): Pair<Int, Int> =
            ImageIO.createImageInputStream(file)?.use { input ->
                val reader = ImageIO.getImageReaders(input).asSequence().firstOrNull() ?: return@use 0 to 0
                reader.input = input
                reader.getWidth(0) to reader.getHeight(0)
            } ?: (0 to 0)

        /**
         * Writes "Camera" with three PNGs and "Screenshots" with two, each a solid colour, with
         * lastModified one minute apart (the last written is the newest).
         */
        fun writeSamples(dir: File) {
            val samples = listOf(
                Triple("Camera/sea.png", Color.BLUE, 640 to 480),
                Triple("Camera/forest.png", Color.GREEN, 480 to 640),
                Triple("Camera/sunset.png", Color(255, 140, 0), 800 to 600),
                Triple("Screenshots/settings.png", Color.WHITE, 360 to 640),
                Triple("Screenshots/alert.png", Color.RED, 360 to 640),
            )
            var time = 1_700_000_000_000L
            for ((path, colour, size) in samples) {
                val (width, height) = size
                val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
                image.createGraphics().apply {
                    color = colour
                    fillRect(0, 0, width, height)
                    dispose()
                }
                val file = File(dir, path).apply { parentFile.mkdirs() }
                ImageIO.write(image, "png", file)
                file.setLastModified(time)
                time += 60_000
            }
        }
    }
}
