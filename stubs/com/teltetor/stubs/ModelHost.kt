// Stand-in for the model's download host, on the test and start class paths only, so that no
// download leaves the machine. This is NOT the real host and serves no real model: a MockWebServer
// on loopback serves a generated file of a few megabytes at the path of
// ModelDownloadService.MODEL_URL, honours "Range: bytes=N-" and sends the body throttled, so a
// download takes a few seconds and can be cancelled and resumed.
package com.teltetor.stubs

import com.teltetor.data.local.ModelDownloadService
import java.util.Random
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

/**
 * The default 3 MB at about 1 MB/s takes about 3 s. The file content is the same on every run.
 */
class ModelHost(size: Int = 3 * 1024 * 1024, private val bytesPerSecond: Long = 1024 * 1024) {

    /** The served file, to compare with what was downloaded. */
    val bytes: ByteArray = ByteArray(size).also { Random(42).nextBytes(it) }

    private val recordedRanges = CopyOnWriteArrayList<String?>()

    /** The Range header of each request in arrival order, null where there was none. */
    val rangeHeaders: List<String?> get() = recordedRanges

    private val failures = ConcurrentLinkedQueue<Int>()
    private val modelPath = ModelDownloadService.MODEL_URL.toHttpUrl().encodedPath
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = respond(request)
        }
    }

    fun start() = server.start()

    fun shutdown() = server.shutdown()

    /** The next request, whatever its path, is answered with this status and no body. */
    fun failNext(code: Int = 500) {
        failures.add(code)
    }

    /**
     * Every request this client sends goes to this host over plain HTTP, keeping its path and
     * query.
     */
    fun client(): OkHttpClient = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val url = chain.request().url.newBuilder()
                .scheme("http")
                .host(server.hostName)
                .port(server.port)
                .build()
            chain.proceed(chain.request().newBuilder().url(url).build())
        }
        .build()

    private fun respond(request: RecordedRequest): MockResponse {
        val range = request.getHeader("Range")
        recordedRanges.add(range)
        failures.poll()?.let { return MockResponse().setResponseCode(it) }
        if (request.requestUrl?.encodedPath != modelPath) return MockResponse().setResponseCode(404)

        val start = range?.let { Regex("bytes=(\\d+)-").matchEntire(it)?.groupValues?.get(1)?.toLong() }
        val response = MockResponse().setHeader("Accept-Ranges", "bytes")
        when {
            start == null -> response.setResponseCode(200).setBody(Buffer().write(bytes))
            start >= bytes.size -> return response.setResponseCode(416).setHeader("Content-Range", "bytes */${bytes.size}")
            else -> response.setResponseCode(206)
                .setHeader("Content-Range", "bytes $start-${bytes.size - 1}/${bytes.size}")
                .setBody(Buffer().write(bytes, start.toInt(), bytes.size - start.toInt()))
        }
        // Tenths of a second, each sending a tenth of the rate.
        return response.throttleBody(bytesPerSecond / 10, 100, TimeUnit.MILLISECONDS)
    }
}
