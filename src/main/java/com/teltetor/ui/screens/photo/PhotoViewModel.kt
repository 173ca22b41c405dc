/*
 * Holds the state for a single-photo screen and exposes it through one read-only StateFlow. When a
 * photo id was passed, the photo is loaded by id and then kept in sync with the repository's photo
 * list. Without an id, it is loaded once from a URI. The favorite, rotation and details flags are
 * kept only in this state.
 */
package com.teltetor.ui.screens.photo

import android.net.Uri
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.teltetor.data.model.Photo
import com.teltetor.data.repository.PhotoRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class PhotoViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val photoRepository: PhotoRepository
) : ViewModel() {

    /**
     * -1L means no id was passed; it selects the URI path in loadPhoto and turns off observePhoto.
     */
    private val photoId: Long = savedStateHandle["photoId"] ?: -1L
    private val uriStr: String? = savedStateHandle["uri"]

    private val _uiState = MutableStateFlow(PhotoUiState())
    val uiState: StateFlow<PhotoUiState> = _uiState.asStateFlow()

    init {
        loadPhoto()
        observePhoto()
    }

    private fun loadPhoto() {
        viewModelScope.launch {
            // If there is no id and the URI is missing or blank, photo ends up null.
            val photo: Photo? = if (photoId == -1L) {
                // Load from URI
                uriStr?.takeIf { it.isNotBlank() }?.let { photoRepository.getPhotoFromUri(Uri.parse(it)) }
            } else {
                // Load by id
                photoRepository.getPhoto(photoId)
            }
            // Stores the loaded photo, possibly null, and ends loading whatever the outcome.
            _uiState.update { it.copy(photo, false, it.isFavorite, it.showDetails, it.rotation) }
        }
    }

    private fun observePhoto() {
        if (photoId == -1L) return
        viewModelScope.launch {
            photoRepository.getPhotos().collect { photos ->
                val photo = photos.find { it.id == photoId }
                // This coroutine and loadPhoto both write photo, so whichever update lands last is
                // shown; a photo dropped from the list becomes null.
                _uiState.update { it.copy(photo, it.isLoading, it.isFavorite, it.showDetails, it.rotation) }
            }
        }
    }

    fun generateDescription() {
        // Does nothing while photo is null; otherwise it uses the photo as it was at call time.
        val photo = _uiState.value.photo ?: return
        viewModelScope.launch {
            photoRepository.generateDescription(photo)
        }
    }

    fun regenerateDescription() {
        val photo = _uiState.value.photo ?: return
        viewModelScope.launch {
            // Clearing runs before generation in the same coroutine, so the two steps never
            // overlap.
            photoRepository.clearDescription(photo.id)
            photoRepository.generateDescription(photo)
        }
    }

    fun toggleFavorite() {
        _uiState.update { it.copy(it.photo, it.isLoading, !it.isFavorite, it.showDetails, it.rotation) }
    }

    fun rotate() {
        // Example: 270 + 90 = 360, and 360 % 360 = 0, so rotation cycles through 0, 90, 180 and
        // 270.
        _uiState.update { it.copy(it.photo, it.isLoading, it.isFavorite, it.showDetails, (it.rotation + 90f) % 360f) }
    }

    fun toggleDetails() {
        _uiState.update { it.copy(it.photo, it.isLoading, it.isFavorite, !it.showDetails, it.rotation) }
    }
}
