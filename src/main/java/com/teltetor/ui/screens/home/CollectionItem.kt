package com.teltetor.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.teltetor.data.model.Album

/**
 * Card of the Collections grid: square cover, album name and photo count. A click opens the album.
 */
@Composable
internal fun CollectionItem(album: Album, onAlbumClick: (Album) -> Unit) {
    val countText = if (album.photoCount == 1) "1 photo" else "${album.photoCount} photos"

    // The clickable card merges its children, so the name Text still identifies the card.
    Card(
        onClick = { onAlbumClick(album) },
        modifier = Modifier
            .fillMaxWidth()
            .semantics { contentDescription = "${album.name}, $countText" }
    ) {
        // The cover has no description of its own because the card already supplies one. A null
        // coverUri leaves only the background.
        AsyncImage(
            model = album.coverUri,
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                .background(MaterialTheme.colorScheme.surfaceVariant),
            contentScale = ContentScale.Crop
        )
        Column(modifier = Modifier.padding(8.dp)) {
            Text(
                album.name,
                style = MaterialTheme.typography.titleSmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Text(
                countText,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}
