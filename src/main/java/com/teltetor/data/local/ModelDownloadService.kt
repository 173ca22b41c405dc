/*
 * Downloads a single model file into app storage as a foreground service, writing to a temp file
 * that is renamed to the final name only after the whole body has been read. If a temp file is
 * left from an earlier run, the download resumes from its length with an HTTP Range request.
 * Progress goes out through a StateFlow and an ongoing notification. Clients either send
 * START_DOWNLOAD or CANCEL_DOWNLOAD intents, or bind and call the methods directly. The shared
 * state is the progress flow, the running job and the in-flight Call, which cancelDownload stops
 * in that order.
 */
package com.teltetor.data.local

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationCompat
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request

@AndroidEntryPoint(Service::class)
class ModelDownloadService : Hilt_ModelDownloadService() {

    companion object {
        const val MODEL_FILENAME = "gemma-4-E2B-it.litertlm"
        const val TEMP_FILENAME = "gemma-4-E2B-it.litertlm.tmp"
        const val MODEL_URL = "https://huggingface.co/litert-community/gemma-4-E2B-it-litert-lm/resolve/main/gemma-4-E2B-it.litertlm"
        const val NOTIFICATION_ID = 1001
        const val CHANNEL_ID = "model_download_channel"

        fun getModelFile(context: Context): File = File(context.filesDir, MODEL_FILENAME)
        fun getTempFile(context: Context): File = File(context.filesDir, TEMP_FILENAME)
        /**
         * Counts as downloaded only if the final file is over 1,000,000 bytes and no temp file
         * remains, so a leftover temp means unfinished even when a final file exists.
         */
        fun isModelDownloaded(context: Context): Boolean {
            return getModelFile(context).exists() && getModelFile(context).length() > 1_000_000 && !getTempFile(context).exists()
        }

        /**
         * Uses 1024-based steps: 1_572_864 gives "1.5 MB", and 1023 gives "1023 B".
         */
        fun formatBytes(bytes: Long): String {
            return when {
                bytes >= 1_073_741_824 -> "%.1f GB".format(bytes / 1_073_741_824.0)
                bytes >= 1_048_576 -> "%.1f MB".format(bytes / 1_048_576.0)
                bytes >= 1_024 -> "%.1f KB".format(bytes / 1_024.0)
                else -> "$bytes B"
            }
        }
    }

    /**
     * Lets a client bound in the same process reach this instance to collect progress and call
     * start, cancel or delete.
     */
    inner class LocalBinder : android.os.Binder() {
        fun getService(): ModelDownloadService = this@ModelDownloadService
    }

    private val binder = LocalBinder()
    /**
     * SupervisorJob keeps one failed download from cancelling the scope, and the IO dispatcher
     * carries the blocking execute, read and write calls.
     */
    private val serviceScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    @Inject
    lateinit var okHttpClient: OkHttpClient

    private val _progress = MutableStateFlow(DownloadProgress())
    val progress: StateFlow<DownloadProgress> = _progress

    /**
     * Both handles are kept so cancelDownload can stop the coroutine and the blocked network call.
     */
    private var downloadJob: Job? = null
    private var downloadCall: Call? = null

    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()
    }

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            "START_DOWNLOAD" -> startDownload()
            "CANCEL_DOWNLOAD" -> cancelDownload()
        }
        // The system won't recreate the service after killing it, so a download only restarts on a
        // new call and then resumes from the temp file.
        return START_NOT_STICKY
    }

    fun startDownload() {
        // Returns while progress already reports a running download, which is set before the
        // coroutine starts so a second call right after this one returns too.
        if (_progress.value.isDownloading) return
        _progress.value = DownloadProgress(isDownloading = true)

        downloadJob = serviceScope.launch {
            // Zero totals show an indeterminate bar until the first progress update.
            startForeground(NOTIFICATION_ID, buildNotification(0, 0))

            try {
                val tempFile = getTempFile(this@ModelDownloadService)
                val finalFile = getModelFile(this@ModelDownloadService)

                // Same test as isModelDownloaded, which finishes without any network request.
                if (finalFile.exists() && finalFile.length() > 1_000_000 && !tempFile.exists()) {
                    _progress.value = DownloadProgress(isComplete = true)
                    return@launch
                }

                // The kept temp length becomes the resume offset.
                var downloadedBytes = if (tempFile.exists()) tempFile.length() else 0L

                val requestBuilder = Request.Builder().url(MODEL_URL)
                if (downloadedBytes > 0) {
                    requestBuilder.header("Range", "bytes=$downloadedBytes-")
                }

                val call = okHttpClient.newCall(requestBuilder.build())
                downloadCall = call
                val response = call.execute()

                // A non-2xx response is closed and turned into an exception, which the catch below
                // stores as an error in progress.
                if (!response.isSuccessful && response.code != 206) {
                    response.close()
                    throw Exception("HTTP ${response.code}")
                }
                // A plain 200 sends the whole file from byte 0 whatever was kept.
                if (response.code != 206) downloadedBytes = 0L

                val body = response.body ?: throw Exception("Empty response body")
                // For a 206 the body length covers only the remaining part, so 500 bytes kept and
                // 1500 sent gives a total of 2000.
                val totalBytes = body.contentLength() + downloadedBytes
                // Appends only on a real resume; otherwise the temp file is truncated and
                // rewritten from the start.
                val output = FileOutputStream(tempFile, downloadedBytes > 0 && response.code == 206)

                if (downloadedBytes > 0 && response.code == 206) {
                    output.channel.position(downloadedBytes)
                }

                val buffer = ByteArray(8192)
                var lastSpeedCheck = System.currentTimeMillis()
                var lastDownloaded = downloadedBytes

                body.byteStream().use { input ->
                    output.use { fos ->
                        var bytesRead: Int
                        while (input.read(buffer).also { bytesRead = it } != -1) {
                            // Checked once per chunk; leaving here closes both streams and keeps
                            // the partial temp file for a later resume.
                            if (!isActive) return@use
                            fos.write(buffer, 0, bytesRead)
                            downloadedBytes += bytesRead

                            val now = System.currentTimeMillis()
                            // Progress and the notification update at most about once a second.
                            // For example, 4,000,000 bytes in 1.6 s gives 2,500,000 B/s, and
                            // 10,000,000 bytes left then gives 4 s.
                            if (now - lastSpeedCheck >= 1000) {
                                val elapsed = (now - lastSpeedCheck) / 1000.0
                                val speed = ((downloadedBytes - lastDownloaded) / elapsed).toLong()
                                val remaining = if (speed > 0) (totalBytes - downloadedBytes) / speed else 0L

                                _progress.value = DownloadProgress(
                                    isDownloading = true,
                                    downloadedBytes = downloadedBytes,
                                    totalBytes = totalBytes,
                                    speedBps = speed,
                                    estimatedSecondsRemaining = remaining
                                )

                                updateNotification(downloadedBytes, totalBytes)

                                lastSpeedCheck = now
                                lastDownloaded = downloadedBytes
                            }
                        }
                    }
                }

                // A cancelled download stops before the rename, so the temp file stays incomplete.
                if (!isActive) return@launch

                // A cancel during this wait throws, and the file is left as temp.
                delay(3000)

                if (tempFile.exists()) {
                    if (finalFile.exists()) finalFile.delete()
                    // Removing the temp name is what makes isModelDownloaded report true.
                    if (!tempFile.renameTo(finalFile)) {
                        throw Exception("Failed to finalize model file")
                    }
                }

                _progress.value = DownloadProgress(isComplete = true, downloadedBytes = totalBytes, totalBytes = totalBytes)
            } catch (e: Exception) {
                // After cancelDownload has reset progress, a read that fails from the cancelled
                // Call records no error over that reset.
                if (e !is CancellationException && isActive) {
                    _progress.value = DownloadProgress(error = e.message ?: "Download failed")
                }
            } finally {
                // Runs on every exit, including the early return for an existing model and
                // cancellation.
                stopForeground(STOP_FOREGROUND_REMOVE)
                stopSelf()
            }
        }
    }

    fun cancelDownload() {
        // Cancelling the Call makes a blocked execute or read fail, which cancelling the coroutine
        // alone doesn't do. The job goes first, so the read that then fails finds it inactive.
        downloadJob?.cancel()
        downloadCall?.cancel()
        // Back to the idle default, so a later startDownload is not blocked.
        _progress.value = DownloadProgress()
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    /**
     * Removes both files and resets progress, but does not stop a download that is running.
     */
    fun deleteModel() {
        getModelFile(this).delete()
        getTempFile(this).delete()
        _progress.value = DownloadProgress()
    }

    private fun createNotificationChannel() {
        // Channels exist only from API 26; below that, NotificationCompat ignores the channel id.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                "Model Download",
                NotificationManager.IMPORTANCE_LOW
            )
            getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        }
    }

    private fun buildNotification(downloaded: Long, total: Long): android.app.Notification {
        // 250 of 1000 gives 25 percent; a zero total gives 0 and an indeterminate bar.
        val progress = if (total > 0) (downloaded.toDouble() / total * 100).toInt() else 0
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("Downloading AI Model")
            .setContentText("${formatBytes(downloaded)} / ${formatBytes(total)}")
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setProgress(100, progress, total == 0L)
            .setOngoing(true)
            .build()
    }

    private fun updateNotification(downloaded: Long, total: Long) {
        getSystemService(NotificationManager::class.java)
            .notify(NOTIFICATION_ID, buildNotification(downloaded, total))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the scope also cancels a download coroutine that is still running.
        serviceScope.cancel()
    }
}
