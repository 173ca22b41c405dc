/*
 * Renders one lazy-list row: the photo at the given index is shown by ListPhotoItem, with a click
 * passing its id and a long click the photo.
 */
package com.teltetor.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.teltetor.data.model.Photo

class ListItemContent(
    private val items: List<Photo>,
    private val showDescriptionInGallery: Boolean,
    private val onPhotoClick: (Long) -> Unit,
    private val onPhotoLongClick: (Photo) -> Unit
) {
    @Composable
    public operator fun invoke(scope: LazyItemScope, index: Int) {
        // Out-of-range indexes throw.
        val item = items[index]
        ListPhotoItem(item, showDescriptionInGallery, { onPhotoClick.invoke(item.id) }, { onPhotoLongClick.invoke(item) })
    }
}
