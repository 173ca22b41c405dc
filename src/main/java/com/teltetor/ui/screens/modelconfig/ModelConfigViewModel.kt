/*
 * Keeps the model-configuration screen's state: whether the on-device model file exists, live
 * download progress from a bound download service, and the inference settings held in the settings
 * store. On construction it reads the file status from disk, binds to the service and mirrors
 * every settings emission into the UI state. Once connected, it collects the service's progress
 * flow and maps each emission to a download status; on a completed download it initializes the
 * LiteRT-LM manager with the current settings. Setters write a modified copy of the settings back
 * to the store, and the UI state follows only when the store re-emits. onCleared unbinds the
 * connection.
 */
package com.teltetor.ui.screens.modelconfig

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.teltetor.data.local.LiteRtLmManager
import com.teltetor.data.local.ModelDownloadService
import com.teltetor.data.local.SettingsDataStore
import com.teltetor.data.model.Backend
import com.teltetor.data.model.ModelDownloadStatus
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class ModelConfigViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val settingsDataStore: SettingsDataStore,
    private val liteRtLmManager: LiteRtLmManager
) : ViewModel() {

    private val _uiState = MutableStateFlow(ModelConfigUiState())
    val uiState: StateFlow<ModelConfigUiState> = _uiState.asStateFlow()

    /**
     * Set from bindService's return value and again on connection; it guards unbindService in
     * onCleared.
     */
    private var bound = false
    private var downloadService: ModelDownloadService? = null

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            // The cast requires the binder to be a ModelDownloadService.LocalBinder; any other
            // binder throws ClassCastException here.
            val service = (binder as ModelDownloadService.LocalBinder).getService()
            downloadService = service
            bound = true
            // Collection runs in viewModelScope, so it is cancelled when the ViewModel is cleared.
            viewModelScope.launch {
                service.progress.collect { progress ->
                    if (progress.isComplete) {
                        // Initialize model once downloaded
                        try {
                            // These are the settings last mirrored from the store, or
                            // ModelConfigUiState's defaults if the store has not emitted yet.
                            val settings = _uiState.value.settings
                            liteRtLmManager.initialize(
                                settings.aiBackend,
                                settings.temperature,
                                settings.topP,
                                settings.topK
                            )
                        } catch (e: Exception) {
                            // The failure is recorded in modelInfo rather than rethrown, so the
                            // progress collector keeps running.
                            e.printStackTrace()
                            _uiState.update { state ->
                                state.copy(modelInfo = state.modelInfo.copy(error = "Initialization failed: ${e.message}", status = ModelDownloadStatus.ERROR))
                            }
                        }
                    }

                    _uiState.update { state ->
                        state.copy(
                            progress = progress,
                            modelInfo = state.modelInfo.copy(
                                status = when {
                                    progress.isComplete -> ModelDownloadStatus.DOWNLOADED
                                    progress.isDownloading -> ModelDownloadStatus.DOWNLOADING
                                    progress.error != null -> ModelDownloadStatus.ERROR
                                    ModelDownloadService.isModelDownloaded(context) -> ModelDownloadStatus.DOWNLOADED
                                    else -> ModelDownloadStatus.NOT_DOWNLOADED
                                },
                                downloadedBytes = progress.downloadedBytes,
                                speedBps = progress.speedBps,
                                estimatedSecondsRemaining = progress.estimatedSecondsRemaining,
                                error = progress.error
                            )
                        )
                    }
                }
            }
        }

        // Android calls this when the service's process is lost, not on unbindService. With the
        // service reference null, deleteModel takes its direct file path. The binding stays
        // registered (it reconnects when the service restarts), so bound stays for onCleared.
        override fun onServiceDisconnected(name: ComponentName) {
            downloadService = null
        }
    }

    /**
     * The disk check runs first, so the screen shows the file's status before any progress arrives
     * from the service.
     */
    init {
        checkModelStatus()
        bindService()

        viewModelScope.launch {
            // This collector is the only path by which settings reach the UI state, including
            // changes made through the setters below.
            settingsDataStore.settings.collect { settings ->
                _uiState.update { it.copy(settings = settings) }
            }
        }
    }

    private fun checkModelStatus() {
        val modelDownloaded = ModelDownloadService.isModelDownloaded(context)
        _uiState.update { state ->
            state.copy(
                modelInfo = state.modelInfo.copy(
                    status = if (modelDownloaded) ModelDownloadStatus.DOWNLOADED else ModelDownloadStatus.NOT_DOWNLOADED
                )
            )
        }
    }

    private fun bindService() {
        val intent = Intent(context, ModelDownloadService::class.java)
        // Registered from here on, even before onServiceConnected, so onCleared unbinds it.
        bound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * Starts the service in the foreground with the START_DOWNLOAD action, then binds again if the
     * earlier bind failed, so that progress can be observed.
     */
    fun startDownload() {
        val intent = Intent(context, ModelDownloadService::class.java).apply {
            action = "START_DOWNLOAD"
        }
        context.startForegroundService(intent)
        if (!bound) bindService()
    }

    fun cancelDownload() {
        // Does nothing while the service is not connected.
        downloadService?.cancelDownload()
    }

    fun deleteModel() {
        val service = downloadService
        if (service != null) {
            service.deleteModel()
            // An idle service's progress doesn't change, so no emission re-reads the disk.
            checkModelStatus()
        } else {
            // The Boolean result of delete is ignored; the status is re-read from disk instead.
            ModelDownloadService.getModelFile(context).delete()
            checkModelStatus()
        }
    }

    fun setBackend(backend: Backend) {
        viewModelScope.launch {
            // The copy is built from the UI state's settings, so this value appears in uiState
            // only after the store emits it back through the collector in init.
            settingsDataStore.updateSettings(_uiState.value.settings.copy(aiBackend = backend))
        }
    }

    fun setTemperature(value: Float) {
        viewModelScope.launch {
            settingsDataStore.updateSettings(_uiState.value.settings.copy(temperature = value))
        }
    }

    fun setTopP(value: Float) {
        viewModelScope.launch {
            settingsDataStore.updateSettings(_uiState.value.settings.copy(topP = value))
        }
    }

    fun setTopK(value: Int) {
        viewModelScope.launch {
            settingsDataStore.updateSettings(_uiState.value.settings.copy(topK = value))
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Skipped when bindService returned false, since no connection was registered.
        if (bound) {
            context.unbindService(serviceConnection)
            bound = false
        }
    }
}
