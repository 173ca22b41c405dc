/*
 * Runs an on-device LiteRT-LM model that writes short descriptions of photos, kept as a single
 * app-wide instance. Before any description request, initialize must succeed; it loads the
 * downloaded model once into an Engine. Both description methods then open a fresh conversation
 * per photo, pass the image through a file-descriptor path, and return the model's text, either as
 * a stream or as one string. One mutex guards engine creation and another lets only one
 * conversation run at a time; shutdown releases the engine so that initialize can build it again.
 */
package com.teltetor.data.local

import android.content.Context
import android.net.Uri
import com.google.ai.edge.litertlm.Content
import com.google.ai.edge.litertlm.Contents
import com.google.ai.edge.litertlm.ConversationConfig
import com.google.ai.edge.litertlm.Engine
import com.google.ai.edge.litertlm.EngineConfig
import com.google.ai.edge.litertlm.SamplerConfig
import com.teltetor.data.model.Backend
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

@Singleton
class LiteRtLmManager @Inject constructor(
    @ApplicationContext private val context: Context
) {
    /**
     * Set only after the engine's own initialize succeeds, and cleared by shutdown.
     */
    private var engine: Engine? = null
    private val initMutex = Mutex()
    /**
     * Held for a whole request, so a second description waits until the first finishes or its
     * collector cancels.
     */
    private val conversationMutex = Mutex()

    /**
     * Volatile so the checks made outside the lock see a write made by another thread.
     */
    @Volatile
    private var isInitialized = false

    suspend fun initialize(
        backend: Backend,
        temperature: Float,
        topP: Float,
        topK: Int
    ) {
        // Fast path with no locking; the second check inside the lock covers a caller that waited
        // while another caller finished initializing.
        if (isInitialized) return

        initMutex.withLock {
            if (isInitialized) return

            // Check if model file exists
            if (!ModelDownloadService.isModelDownloaded(context)) {
                val modelPath = ModelDownloadService.getModelFile(context).absolutePath
                throw IllegalStateException("Model file not found or incomplete at $modelPath")
            }

            // Get absolute path to model file
            val modelFile = ModelDownloadService.getModelFile(context)
            val modelPath = modelFile.absolutePath

            try {
                // Loading the model blocks, so it runs on the IO dispatcher rather than the
                // caller's thread.
                withContext(Dispatchers.IO) {
                    // Text backend follows the requested backend
                    val textBackend = when (backend) {
                        // Maps the app's Backend enum onto the library's backend classes; only the
                        // text backend follows this choice.
                        Backend.GPU -> com.google.ai.edge.litertlm.Backend.GPU()
                        Backend.CPU -> com.google.ai.edge.litertlm.Backend.CPU() 
                    }

                    // Vision backend is always GPU
                    val visionBackend = com.google.ai.edge.litertlm.Backend.GPU()

                    val config = EngineConfig(
                        modelPath = modelPath,
                        backend = textBackend,
                        visionBackend = visionBackend,
                        cacheDir = context.cacheDir.path
                    )

                    val eng = Engine(config)
                    // A failed initialization closes the engine it created before rethrowing.
                    try { eng.initialize() } catch (e: Exception) { eng.close(); throw e }
                    // The engine is stored before the volatile flag is set, so any thread that
                    // reads isInitialized as true also sees this engine.
                    engine = eng
                    isInitialized = true
                }
            } catch (e: Exception) {
                // Leaves the flag false after any failure, including the missing-model check, so a
                // later call can try again.
                isInitialized = false
                throw e
            }
        }
    }

    /**
     * Never starts initialization. If initialize is running, the lock makes this wait for it, then
     * it throws if the engine still isn't ready.
     */
    private suspend fun ensureReady() {
        if (isInitialized) return
        initMutex.withLock {
            if (!isInitialized) {
                throw IllegalStateException("Engine not initialized. Please ensure model is downloaded and initialize() is called.")
            }
        }
    }

    /**
     * Cold flow: no work happens until it is collected, and each collection opens a new
     * conversation and emits each streamed message as text.
     */
    fun generateDescriptionStreaming(
        photoUri: Uri,
        temperature: Float,
        topP: Float,
        topK: Int
    ): Flow<String> = flow {
        ensureReady()

        val eng = engine ?: throw IllegalStateException("Engine is null after initialization")

        val samplerConfig = SamplerConfig(
            topK = topK,
            topP = topP.toDouble(),
            temperature = temperature.toDouble()
        )

        val conversationConfig = ConversationConfig(
            systemInstruction = Contents.of("You are a visual assistant. Describe photos concisely and naturally for screen reader users. Focus on the main subject, context, colors, and any text visible in the image. Keep descriptions under 3 sentences."),
            samplerConfig = samplerConfig
        )

        // Serialize conversation access
        conversationMutex.withLock {
            eng.createConversation(conversationConfig).use { conversation ->
                val fd = context.contentResolver.openFileDescriptor(photoUri, "r")
                    ?: throw IllegalArgumentException("Cannot read photo")
                fd.use {
                    // Gives the native engine a file path for a content URI. The descriptor closes
                    // when this block ends, so the path only works inside it.
                    val imagePath = "/proc/self/fd/${it.fd}"
                    val contents = Contents.of(
                        Content.ImageFile(imagePath),
                        Content.Text("Describe this photo briefly and naturally.")
                    )
                    conversation.sendMessageAsync(contents).collect { message ->
                        emit(message.toString())
                    }
                }
            }
        }
    }

    /**
     * One-shot version of the streaming method that returns the full reply as a single string from
     * the blocking sendMessage call.
     */
    suspend fun generateDescription(
        photoUri: Uri,
        temperature: Float,
        topP: Float,
        topK: Int
    ): String {
        ensureReady()

        val eng = engine ?: throw IllegalStateException("Engine is null after initialization")

        val samplerConfig = SamplerConfig(
            topK = topK,
            topP = topP.toDouble(),
            temperature = temperature.toDouble()
        )

        val conversationConfig = ConversationConfig(
            systemInstruction = Contents.of("You are a visual assistant. Describe photos concisely and naturally for screen reader users. Focus on the main subject, context, colors, and any text visible in the image. Keep descriptions under 3 sentences."),
            samplerConfig = samplerConfig
        )

        // Serialize conversation access
        return conversationMutex.withLock {
            // Opening the descriptor and waiting on the model both block, so they run on IO while
            // the conversation lock is held.
            withContext(Dispatchers.IO) {
                eng.createConversation(conversationConfig).use { conversation ->
                    val fd = context.contentResolver.openFileDescriptor(photoUri, "r")
                        ?: throw IllegalArgumentException("Cannot read photo")
                    fd.use {
                        val imagePath = "/proc/self/fd/${it.fd}"
                        val contents = Contents.of(
                            Content.ImageFile(imagePath),
                            Content.Text("Describe this photo briefly and naturally.")
                        )
                        conversation.sendMessage(contents).toString()
                    }
                }
            }
        }
    }

    fun isReady(): Boolean = isInitialized

    /**
     * After this, ensureReady throws until initialize runs again and builds a new engine.
     */
    fun shutdown() {
        engine?.close()
        engine = null
        isInitialized = false
    }
}
