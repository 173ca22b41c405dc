// Stand-in for the LiteRT-LM library (com.google.ai.edge.litertlm:litertlm-android 0.11.0), on the
// test and start class paths only. The real engine needs a native library built for Android and a
// 2.58 GB model, neither of which runs on the JVM here. This is NOT the real engine and runs no
// model: it declares only the classes and members LiteRtLmManager calls, with the same JVM
// signatures as the 0.11.0 AAR so the app's compiled calls link to it, and it answers with a short
// description computed from the image file (pixel size and main colours, read with ImageIO).
package com.google.ai.edge.litertlm

import java.awt.Color
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import javax.imageio.ImageIO
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Unused constructor parameters in this file are kept only so the constructors have the AAR's JVM
 * signatures.
 */
sealed class Backend {
    class CPU(@Suppress("UNUSED_PARAMETER") numOfThreads: Int? = null) : Backend()
    class GPU : Backend()
}

@Suppress("UNUSED_PARAMETER")
class EngineConfig(
    val modelPath: String,
    backend: Backend = Backend.CPU(),
    visionBackend: Backend? = null,
    audioBackend: Backend? = null,
    maxNumTokens: Int? = null,
    maxNumImages: Int? = null,
    cacheDir: String? = null,
)

/**
 * Sampling settings are accepted and ignored; the description is deterministic.
 */
@Suppress("UNUSED_PARAMETER")
class SamplerConfig(topK: Int, topP: Double, temperature: Double, seed: Int = 0)

@Suppress("UNUSED_PARAMETER")
class ConversationConfig(
    systemInstruction: Contents? = null,
    initialMessages: List<Message> = emptyList(),
    tools: List<Any> = emptyList(),
    samplerConfig: SamplerConfig? = null,
    automaticToolCalling: Boolean = true,
    channels: List<Any> = emptyList(),
    extraContext: Map<String, Any> = emptyMap(),
)

sealed class Content {
    class ImageFile(val absolutePath: String) : Content()
    class Text(val text: String) : Content()
}

class Contents private constructor(val contents: List<Content>) {
    companion object {
        fun of(text: String): Contents = Contents(listOf(Content.Text(text)))
        fun of(vararg contents: Content): Contents = Contents(contents.toList())
    }
}

/**
 * toString() is the reply text, as the app reads it.
 */
class Message internal constructor(private val text: String) {
    override fun toString(): String = text
}

/**
 * The AAR's exception for engine failures; thrown here when the model file cannot be read.
 */
class LiteRtLmJniException(message: String) : RuntimeException(message)

class Engine(private val engineConfig: EngineConfig) : AutoCloseable {
    @Volatile
    private var initialized = false

    @Volatile
    internal var closed = false
        private set

    /**
     * Only checks that the model file is there and readable; nothing is loaded.
     */
    fun initialize() {
        check(!closed) { "Engine is closed" }
        val model = File(engineConfig.modelPath)
        if (!model.isFile || !model.canRead()) {
            throw LiteRtLmJniException("Failed to create engine: cannot read model file ${engineConfig.modelPath}")
        }
        initialized = true
    }

    @Suppress("UNUSED_PARAMETER")
    fun createConversation(conversationConfig: ConversationConfig): Conversation {
        check(initialized && !closed) { "Engine is not initialized or is closed" }
        return Conversation(this)
    }

    override fun close() {
        closed = true
    }
}

class Conversation internal constructor(private val engine: Engine) : AutoCloseable {
    private val alive = AtomicBoolean(true)

    @Suppress("UNUSED_PARAMETER")
    fun sendMessage(contents: Contents, extraContext: Map<String, Any> = emptyMap()): Message {
        check(alive.get() && !engine.closed) { "Conversation is closed" }
        val image = contents.contents.filterIsInstance<Content.ImageFile>().firstOrNull()
            ?: throw IllegalArgumentException("The message has no image to describe")
        return Message(describe(image.absolutePath))
    }

    /**
     * Emits the whole reply as one message.
     */
    fun sendMessageAsync(contents: Contents, extraContext: Map<String, Any> = emptyMap()): Flow<Message> =
        flow { emit(sendMessage(contents, extraContext)) }

    override fun close() {
        alive.set(false)
    }

    /**
     * For example "A 640 × 480 image, mostly blue with some white." A colour is named when it
     * covers at least a tenth of the sampled pixels.
     */
    private fun describe(path: String): String {
        val image = try {
            ImageIO.read(File(path))
        } catch (e: Exception) {
            throw IllegalArgumentException("Cannot read image $path: ${e.message}", e)
        } ?: throw IllegalArgumentException("Cannot read image $path: unknown image format")

        // About 100 × 100 sample points whatever the image size.
        val stepX = maxOf(1, image.width / 100)
        val stepY = maxOf(1, image.height / 100)
        val counts = mutableMapOf<String, Int>()
        for (y in 0 until image.height step stepY) {
            for (x in 0 until image.width step stepX) {
                val name = colourName(image.getRGB(x, y))
                counts[name] = (counts[name] ?: 0) + 1
            }
        }
        val total = counts.values.sum()
        val main = counts.entries.sortedByDescending { it.value }.filter { it.value * 10 >= total }.map { it.key }
        val colours = if (main.size > 1) "mostly ${main[0]} with some ${main.drop(1).joinToString(" and ")}" else "mostly ${main[0]}"
        return "A ${image.width} × ${image.height} image, $colours."
    }

    private fun colourName(rgb: Int): String {
        val hsb = Color.RGBtoHSB((rgb shr 16) and 0xFF, (rgb shr 8) and 0xFF, rgb and 0xFF, null)
        val hue = hsb[0] * 360
        return when {
            hsb[2] < 0.2f -> "black"
            hsb[1] < 0.15f -> if (hsb[2] > 0.85f) "white" else "grey"
            hue < 15 || hue >= 345 -> "red"
            hue < 45 -> "orange"
            hue < 70 -> "yellow"
            hue < 165 -> "green"
            hue < 200 -> "cyan"
            hue < 260 -> "blue"
            hue < 300 -> "purple"
            else -> "pink"
        }
    }
}
