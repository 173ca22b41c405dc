package com.teltetor.ui.screens.home

import com.teltetor.data.model.Photo

/**
 * Maps a list index to the content type of the photo at that index.
 */
class ListItemsContentType(
    private val contentType: (Photo) -> Any?,
    private val items: List<Photo>
) : (Int) -> Any? {
    public override operator fun invoke(index: Int): Any? {
        // A null content type is allowed, and index must lie within items.
        return contentType.invoke(items[index])
    }
}
