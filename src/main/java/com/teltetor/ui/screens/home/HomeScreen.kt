/*
 * Builds the home screen: a scaffold whose top bar switches between a title bar and a search
 * field, whose bottom bar picks one of three tabs, and whose body shows either the photo gallery
 * (grid or list) or the album grid. Lasting data comes from HomeViewModel's uiState, and user
 * actions go back to the view model through its methods. Purely visual toggles (the search field,
 * the options sheet, the long-pressed photo) stay in remembered local state. The gallery passes
 * the ids of on-screen photos to viewModel.onVisiblePhotosChanged, and a long press opens a sheet
 * of actions that depend on the photo's DescriptionState. Leaving the screen happens only through
 * the onPhotoClick and onNavigate callbacks.
 */
package com.teltetor.ui.screens.home

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Collections
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.Help
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material.icons.filled.OpenInFull
import androidx.compose.material.icons.filled.Photo
import androidx.compose.material.icons.filled.Psychology
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.TextFields
import androidx.compose.material.icons.filled.ViewList
import androidx.compose.material.icons.outlined.Collections
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.Photo
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SearchBar
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import com.teltetor.data.model.Album
import com.teltetor.data.model.DescriptionState
import com.teltetor.data.model.Photo
import com.teltetor.data.model.ViewMode
import com.teltetor.util.buildPhotoContentDescription
import com.teltetor.util.formatDateShort
import com.teltetor.util.formatPhotoDate
import com.teltetor.util.sharePhoto
import com.teltetor.util.shareText

/**
 * Root composable that wires uiState into the top bar, bottom bar and body, and routes every user
 * action either to a view model method or to one of the two navigation callbacks.
 */
@Composable
fun HomeScreen(
    onPhotoClick: (Long) -> Unit,
    onNavigate: (String) -> Unit,
    viewModel: HomeViewModel = hiltViewModel()
) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so state
    // updates are not gathered while the screen is in the background.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // The context is captured here because PhotoActionsSheet needs it for the share intents and
    // the clipboard service.
    val context = LocalContext.current
    // These three values exist only in composition and are not in uiState, so they reset when this
    // composable leaves the composition (for example, after navigating away and being recreated).
    var showMoreMenu by remember { mutableStateOf(false) }
    var showSearch by remember { mutableStateOf(false) }
    // Non-null means the long-press sheet is open for this Photo object; the sheet reads from this
    // captured object rather than from state.filteredPhotos.
    var selectedPhoto by remember { mutableStateOf<Photo?>(null) }

    // Scaffold supplies innerPadding so the body is not drawn under the top and bottom bars.
    Scaffold(
        topBar = {
            HomeTopBar(
                showSearch = showSearch,
                searchQuery = state.searchQuery,
                onToggleSearch = { showSearch = !showSearch },
                onSearchQueryChange = { viewModel.onSearch(it) },
                onToggleViewMode = { viewModel.toggleViewMode() },
                onMoreClick = { showMoreMenu = true },
                viewMode = state.viewMode,
                currentAlbum = state.currentAlbum,
                onClearAlbum = { viewModel.setAlbum(null) }
            )
        },
        bottomBar = {
            HomeBottomBar(
                selectedTab = state.selectedTab,
                onTabSelected = { viewModel.setTab(it) }
            )
        }
    ) { innerPadding ->
        Box(modifier = Modifier.padding(innerPadding)) {
            // While loading, the spinner replaces the whole body, so neither tab's content is
            // composed.
            if (state.isLoading) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    // The spinner has no text of its own, so the semantics block gives screen
                    // readers a label for it.
                    CircularProgressIndicator(
                        modifier = Modifier.semantics { 
                            contentDescription = "Loading photos"
                        }
                    )
                }
            } else {
                // Tab indices match HomeBottomBar: 0 Photos, 1 Collections, 2 Favorites. Any value
                // other than 0 or 2 falls into the Collections branch.
                when (state.selectedTab) {
                    // Photos and Favorites share one gallery composable and both read
                    // state.filteredPhotos.
                    0, 2 -> { // Photos or Favorites
                        // A long press only records the photo locally, which opens
                        // PhotoActionsSheet; visible ids are forwarded unchanged to the view
                        // model.
                        PhotosContent(
                            photos = state.filteredPhotos,
                            viewMode = state.viewMode,
                            gridColumns = state.gridColumns,
                            showDescriptionInGallery = state.showDescriptionInGallery,
                            onPhotoClick = onPhotoClick,
                            onPhotoLongClick = { selectedPhoto = it },
                            onVisibleItemsChanged = { ids -> viewModel.onVisiblePhotosChanged(ids) }
                        )
                    }
                    else -> { // Collections
                        // albums may be null; CollectionsContent treats null as still loading.
                        // Album taps are passed as SetAlbumFunction(viewModel).
                        CollectionsContent(
                            albums = state.albums,
                            onAlbumClick = SetAlbumFunction(viewModel)
                        )
                    }
                }
            }

            // More Options Menu (ModalBottomSheet)
            if (showMoreMenu) {
                // The navigate callback hides the sheet first and then calls onNavigate, so the
                // sheet is already closed when the user comes back to this screen.
                MoreOptionsMenu(
                    onDismiss = { showMoreMenu = false },
                    onNavigate = { route ->
                        showMoreMenu = false
                        onNavigate(route)
                    }
                )
            }
        }
    }

    // Photo Actions Bottom Sheet (long-press)
    selectedPhoto?.let { photo ->
        PhotoActionsSheet(
            photo = photo,
            onDismiss = { selectedPhoto = null },
            onOpen = { onPhotoClick(photo.id); selectedPhoto = null },
            onGenerate = { viewModel.requestManualGeneration(photo.id); selectedPhoto = null },
            context = context
        )
    }
}

/**
 * Shows either the search field or the normal title bar. Closing search only flips showSearch, so
 * the query held in state is left as it was.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun HomeTopBar(
    showSearch: Boolean,
    searchQuery: String, 
    viewMode: ViewMode,
    currentAlbum: Album?,
    onToggleSearch: () -> Unit,
    onSearchQueryChange: (String) -> Unit,
    onToggleViewMode: () -> Unit,
    onMoreClick: () -> Unit,
    onClearAlbum: () -> Unit
) {
    // In search mode the title bar and its actions are replaced entirely by the SearchBar.
    if (showSearch) {
        // Every keystroke goes straight to onSearchQueryChange. onSearch and onActiveChange do
        // nothing, and active is fixed to false, so the bar stays collapsed and the results slot
        // is never expanded.
        SearchBar(
            query = searchQuery,
            onQueryChange = onSearchQueryChange,
            onSearch = { },
            active = false,
            onActiveChange = { },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp)
                .semantics { contentDescription = "Search photos" },
            placeholder = { Text("Search photos...") },
            leadingIcon = { 
                IconButton(
                    onClick = onToggleSearch,
                    modifier = Modifier.semantics { contentDescription = "Back" }
                ) { 
                    // The icon has a null description because the enclosing IconButton's semantics
                    // already says "Back"; this avoids announcing it twice.
                    Icon(Icons.Default.ArrowBack, contentDescription = null) 
                }
            },
            trailingIcon = {
                if (searchQuery.isNotEmpty()) {
                    // The clear button appears only for a non-empty query and sends "" through the
                    // same change callback used for typing.
                    IconButton(onClick = { onSearchQueryChange("") }) { Icon(Icons.Default.Close, contentDescription = null) }
                }
            }
        ) { /* results */ }
    } else {
        // The title bar shows either the current album or the app name.
        TopAppBar(
            title = {
                Column {
                    // With no album selected, the title falls back to the app name.
                    Text(
                        text = currentAlbum?.name ?: "TelteTor",
                        style = MaterialTheme.typography.titleLarge
                    )
                    // The photo count line and the back arrow appear only inside an album.
                    if (currentAlbum != null) {
                        Text(
                            "${currentAlbum.photoCount} photos",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }
            },
            navigationIcon = {
                if (currentAlbum != null) {
                    // The back arrow leaves the album through onClearAlbum, which HomeScreen maps
                    // to viewModel.setAlbum(null), rather than through system navigation.
                    IconButton(
                        onClick = onClearAlbum,
                        modifier = Modifier.semantics { contentDescription = "Back" }
                    ) {
                        Icon(Icons.Default.ArrowBack, contentDescription = null)
                    }
                }
            },
            actions = {
                IconButton(
                    onClick = onToggleSearch,
                    modifier = Modifier.semantics { contentDescription = "Search" }
                ) { 
                    // As with the other action buttons, the label is set on the button and the
                    // icon has a null description.
                    Icon(Icons.Default.Search, contentDescription = null) 
                }
                IconButton(
                    onClick = onToggleViewMode,
                    modifier = Modifier.semantics { 
                        // The label names the mode the tap switches to, not the current one: in
                        // GRID mode it reads "Switch to list view".
                        contentDescription = if (viewMode == ViewMode.GRID) "Switch to list view" else "Switch to grid view"
                    }
                ) {
                    // The icon follows the same rule: the list icon in GRID mode and the grid icon
                    // otherwise.
                    Icon(
                        if (viewMode == ViewMode.GRID) Icons.Default.ViewList else Icons.Default.GridView,
                        contentDescription = null
                    )
                }
                IconButton(
                    onClick = onMoreClick,
                    modifier = Modifier.semantics { contentDescription = "More options" }
                ) { 
                    // Opens the options sheet by setting showMoreMenu in HomeScreen.
                    Icon(Icons.Default.MoreHoriz, contentDescription = null) 
                }
            }
        )
    }
}

/**
 * Three fixed tabs. Each tab reports its index, and HomeScreen's when statement relies on these
 * indices.
 */
@Composable
private fun HomeBottomBar(
    selectedTab: Int,
    onTabSelected: (Int) -> Unit
) {
    // The selected tab uses the filled icon and the others use the outlined variant.
    NavigationBar {
        // Index 0, the Photos tab.
        NavigationBarItem(
            selected = selectedTab == 0,
            onClick = { onTabSelected(0) },
            icon = { Icon(if (selectedTab == 0) Icons.Default.Photo else Icons.Outlined.Photo, contentDescription = null) },
            label = { Text("Photos") }
        )
        // Index 1, Collections, the only tab that HomeScreen sends to CollectionsContent.
        NavigationBarItem(
            selected = selectedTab == 1,
            onClick = { onTabSelected(1) },
            icon = { Icon(if (selectedTab == 1) Icons.Default.Collections else Icons.Outlined.Collections, contentDescription = null) },
            label = { Text("Collections") }
        )
        // Index 2, Favorites, rendered by the same gallery as Photos.
        NavigationBarItem(
            selected = selectedTab == 2,
            onClick = { onTabSelected(2) },
            icon = { Icon(if (selectedTab == 2) Icons.Default.Favorite else Icons.Outlined.FavoriteBorder, contentDescription = null) },
            label = { Text("Favorites") }
        )
    }
}

/**
 * Renders the photo list as a grid or a list and reports which photo ids are visible. The two
 * branches mirror each other, so a change to one usually belongs in the other.
 */
@Composable
private fun PhotosContent(
    photos: List<Photo>,
    viewMode: ViewMode,
    gridColumns: Int,
    showDescriptionInGallery: Boolean,
    onPhotoClick: (Long) -> Unit,
    onPhotoLongClick: (Photo) -> Unit,
    onVisibleItemsChanged: (List<Long>) -> Unit
) {
    // An empty list shows a message and returns early, so no lazy state is created and no visible
    // ids are reported.
    if (photos.isEmpty()) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(
                "No photos found",
                style = MaterialTheme.typography.bodyLarge,
                modifier = Modifier.semantics { contentDescription = "No photos found" }
            )
        }
        // The early return skips both layouts below.
        return
    }

    // Each branch keeps its own remembered scroll state, so switching view mode starts the new
    // layout from its own position.
    if (viewMode == ViewMode.GRID) {
        // gridState is read by the derivedStateOf below to find the laid-out cells.
        val gridState = rememberLazyGridState()

        // Report the ids of the visible photos to the caller
        val visibleIds by remember(photos) {
            // remember is keyed on photos so the derivation captures the current list; without the
            // key it would keep indexing the list from the first composition. Item indices equal
            // list indices because items(photos.size) adds nothing else. For example, cells 4 to 7
            // on screen give the ids of photos[4] to photos[7]. getOrNull drops indices that the
            // newest list does not have.
            derivedStateOf {
                // derivedStateOf re-evaluates on every layout pass but only notifies readers when
                // the resulting id list changes.
                gridState.layoutInfo.visibleItemsInfo.mapNotNull { item ->
                    photos.getOrNull(item.index)?.id
                }
            }
        }
        // The effect restarts whenever the id list differs by equality, so each new visible set is
        // reported once, including the first one.
        LaunchedEffect(visibleIds) { onVisibleItemsChanged(visibleIds) }

        // GridCells.Fixed requires a positive count, so state.gridColumns must be at least 1.
        LazyVerticalGrid(
            columns = GridCells.Fixed(gridColumns),
            modifier = Modifier.fillMaxSize(),
            state = gridState,
            contentPadding = PaddingValues(2.dp)
        ) {
            // Keying by photo id keeps each cell's identity across inserts and reorders. Ids must
            // be unique, since lazy layouts reject duplicate keys.
            items(photos.size, key = { photos[it].id }) { index ->
                val photo = photos[index]
                // Each cell's click and long-click close over this photo, so the callbacks receive
                // the right id or object even after the list changes.
                GridPhotoItem(
                    photo = photo,
                    showDescription = showDescriptionInGallery,
                    onClick = { onPhotoClick(photo.id) },
                    onLongClick = { onPhotoLongClick(photo) }
                )
            }
        }
    } else {
        // List-mode scroll state, used like gridState above.
        val listState = rememberLazyListState()

        // Report the ids of the visible photos to the caller
        val visibleIds by remember(photos) {
            // The same derivation as the grid branch, reading the list's layout info instead.
            derivedStateOf {
                listState.layoutInfo.visibleItemsInfo.mapNotNull { item ->
                    photos.getOrNull(item.index)?.id
                }
            }
        }
        // Reports visible ids for list mode under the same rules as the grid branch.
        LaunchedEffect(visibleIds) { onVisibleItemsChanged(visibleIds) }

        // 4 dp spacing separates the cards; the grid uses 1 dp cell padding instead.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState,
            contentPadding = PaddingValues(8.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // Keyed by photo id as in the grid, with the same uniqueness requirement.
            items(photos.size, key = { photos[it].id }) { index ->
                val photo = photos[index]
                // A list row shows a thumbnail, a short date and, optionally, up to two lines of
                // description.
                ListPhotoItem(
                    photo = photo,
                    showDescription = showDescriptionInGallery,
                    onClick = { onPhotoClick(photo.id) },
                    onLongClick = { onPhotoLongClick(photo) }
                )
            }
        }
    }
}

/**
 * A square thumbnail cell. Tap opens the photo and long press shows actions; both are also offered
 * as accessibility actions so they can be reached without gestures.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun GridPhotoItem(
    photo: Photo,
    showDescription: Boolean,
    onClick: () -> Unit,
    onLongClick: () -> Unit
) {
    // The spoken label is the full built description only when gallery descriptions are enabled;
    // otherwise it is just the formatted date.
    val photoDesc = if (showDescription) 
        buildPhotoContentDescription(photo) 
    else 
        "Photo taken on ${formatPhotoDate(photo.dateTaken)}"

    // aspectRatio(1f) makes every cell square at the column width. clip comes before
    // combinedClickable so the press ripple keeps the rounded shape.
    Box(
        modifier = Modifier
            .aspectRatio(1f)
            .padding(1.dp)
            .clip(MaterialTheme.shapes.small)
            .combinedClickable(onClick = onClick, onLongClick = onLongClick)
            .semantics {
                // The whole cell carries the label, so the image inside has a null description and
                // is not announced separately.
                contentDescription = photoDesc
                // Each custom action runs the same callback as the matching gesture and returns
                // true to report that it was handled.
                customActions = listOf(
                    CustomAccessibilityAction("Open photo") { onClick(); true },
                    CustomAccessibilityAction("Show actions") { onLongClick(); true }
                )
            }
    ) {
        // ContentScale.Crop fills the square cell and trims whatever sticks out of it.
        AsyncImage(
            model = photo.uri,
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // While a description is being generated, a dim scrim with a small spinner covers the
        // thumbnail; other states show the image alone.
        if (photo.descriptionState == DescriptionState.GENERATING) {
            // The scrim is the theme's scrim colour at 30% opacity.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.scrim.copy(alpha = 0.3f)),
                contentAlignment = Alignment.Center
            ) {
                // The spinner uses onPrimary so it stands out against the darkened image.
                CircularProgressIndicator(
                    modifier = Modifier.size(24.dp),
                    color = MaterialTheme.colorScheme.onPrimary,
                    strokeWidth = 2.dp
                )
            }
        }
    }
}

/**
 * The list-mode counterpart of GridPhotoItem, with the same spoken label and accessibility actions
 * but a row layout.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun ListPhotoItem(
    photo: Photo,
    showDescription: Boolean,
    onClick: () -> Unit,
    onLongClick: () -> Unit
) {
    // The label is chosen by the same rule as GridPhotoItem.
    val photoDesc = if (showDescription)
        buildPhotoContentDescription(photo)
    else
        "Photo taken on ${formatPhotoDate(photo.dateTaken)}"

    // The click handling and semantics sit on the Card, so the whole row is one target and one
    // spoken item.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .combinedClickable(onClick = onClick, onLongClick = onLongClick)
            .semantics {
                contentDescription = photoDesc
                customActions = listOf(
                    CustomAccessibilityAction("Open photo") { onClick(); true },
                    CustomAccessibilityAction("Show actions") { onLongClick(); true }
                )
            }
    ) {
        // The row holds a fixed 72 dp thumbnail, a 12 dp gap, and a text column that takes the
        // remaining width.
        Row(
            modifier = Modifier.padding(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The thumbnail has no description of its own because the card's label already covers
            // it.
            AsyncImage(
                model = photo.uri,
                contentDescription = null,
                modifier = Modifier
                    .size(72.dp)
                    .clip(MaterialTheme.shapes.small),
                contentScale = ContentScale.Crop
            )
            // Fixed gap between the thumbnail and the text column.
            Spacer(modifier = Modifier.width(12.dp))
            // weight(1f) lets the text column fill the remaining width, so long descriptions wrap
            // and ellipsize instead of pushing the row wider.
            Column(modifier = Modifier.weight(1f)) {
                // The date line is always shown, whatever the description setting.
                Text(
                    formatDateShort(photo.dateTaken),
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                // The description text appears only when the setting is on and a description
                // exists.
                if (showDescription && photo.description != null) {
                    // A small gap separates the description from the date.
                    Spacer(modifier = Modifier.height(2.dp))
                    // maxLines with Ellipsis limits each row to two lines of description.
                    Text(
                        photo.description,
                        style = MaterialTheme.typography.bodySmall,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                }
                // While generating, an indeterminate bar appears under the text; this row is not
                // dimmed the way the grid cell is.
                if (photo.descriptionState == DescriptionState.GENERATING) {
                    // The bar takes the column's full width with a 4 dp gap above it.
                    LinearProgressIndicator(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 4.dp)
                    )
                }
            }
        }
    }
}

/**
 * Two-column album grid, a loading indicator until the albums have loaded (null), or a message
 * when there are none.
 */
@Composable
private fun CollectionsContent(
    albums: List<Album>?,
    onAlbumClick: (Album) -> Unit
) {
    // Null means the albums have not loaded yet, so a spinner with a caption is shown instead of
    // the grid.
    if (albums == null) {
        // The spinner and caption are centred together in a column.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // The caption sits 8 dp below the spinner.
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // This spinner has no semantics label, unlike the photo loading spinner.
                CircularProgressIndicator()
                // Gap between the spinner and the caption.
                Spacer(modifier = Modifier.height(8.dp))
                Text("Loading collections\u2026", style = MaterialTheme.typography.bodyMedium)
            }
        }
        // Returns before the empty check, so null and empty lists are handled as separate cases.
        return
    }
    // A loaded but empty list shows a message instead of an empty grid.
    if (albums.isEmpty()) {
        // The message is centred in the available space.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // Unlike the empty photo message, this text has no separate semantics label.
            Text("No collections found", style = MaterialTheme.typography.bodyLarge)
        }
        // Returns so the grid below is built only for a non-empty list.
        return
    }
    
    // Albums always use two columns, whatever state.gridColumns says.
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) { 
        // Keyed by album id, so album ids must be unique within the list.
        items(albums.size, key = { albums[it].id }) { index ->
            val album = albums[index]
            // CollectionItem receives the album and the click callback together.
            CollectionItem(album, onAlbumClick) 
        }
    }
}

/**
 * Options sheet of app-level destinations. Every route entry goes through onNavigate, which in
 * HomeScreen also closes the sheet.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun MoreOptionsMenu(
    onDismiss: () -> Unit,
    onNavigate: (String) -> Unit
) {
    // Swiping or tapping outside the sheet calls onDismiss, which clears showMoreMenu.
    ModalBottomSheet(
        onDismissRequest = onDismiss
    ) {
        // Bottom padding keeps the last entry clear of the screen edge.
        Column(modifier = Modifier.padding(bottom = 32.dp)) {
            // The route strings are passed unchanged to HomeScreen's onNavigate callback.
            MoreMenuItem(Icons.Default.Settings, "General Settings") {
                onNavigate("settings")
            }
            // Route for the model configuration screen.
            MoreMenuItem(Icons.Default.Psychology, "AI Model Configuration") {
                onNavigate("model_config")
            }
            // Route for the help screen.
            MoreMenuItem(Icons.Default.Help, "Help & Support") {
                onNavigate("help_support")
            }
            // Route for the about screen.
            MoreMenuItem(Icons.Default.Info, "About TelteTor") {
                onNavigate("about")
            }
            // This entry only closes the sheet; no route is passed.
            MoreMenuItem(Icons.Default.Share, "Share This App") {
                onDismiss()
            }
        }
    }
}

/**
 * A clickable sheet row. onClickLabel gives accessibility services the row's label as the name of
 * its click action.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun MoreMenuItem(icon: ImageVector, label: String, onClick: () -> Unit) {
    // No long-click handler is given, so combinedClickable serves here as a plain click.
    ListItem(
        headlineContent = { Text(label) },
        leadingContent = {
            Icon(icon, contentDescription = null)
        },
        modifier = Modifier
            .fillMaxWidth()
            .combinedClickable(onClick = onClick, onClickLabel = label)
    )
}

/**
 * Long-press sheet for one photo. Its entries depend on the photo's DescriptionState, and every
 * entry either calls one of the passed callbacks or uses context for sharing or the clipboard.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun PhotoActionsSheet(
    photo: Photo,
    onDismiss: () -> Unit,
    onOpen: () -> Unit,
    onGenerate: () -> Unit,
    context: Context
) {
    // Dismissing the sheet calls onDismiss, which clears selectedPhoto in HomeScreen.
    ModalBottomSheet(
        onDismissRequest = onDismiss
    ) {
        // Bottom padding mirrors MoreOptionsMenu.
        Column(modifier = Modifier.padding(bottom = 32.dp)) {
            // onOpen navigates to the photo and then clears the selection, as set up in
            // HomeScreen.
            MoreMenuItem(Icons.Default.OpenInFull, "Open Photo", onOpen)
            // "Send" is a row label here, not a route.
            MoreMenuItem(Icons.Default.Share, "Send") {
                // sharePhoto runs first, then the sheet closes.
                sharePhoto(context, photo.uri)
                onDismiss()
            }
            // This entry only closes the sheet.
            MoreMenuItem(Icons.Default.ContentCopy, "Copy Photo") {
                // Closes the sheet with no other effect.
                onDismiss()
            }
            // The divider separates the general actions from the description actions.
            HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp), thickness = 0.5.dp)

            // Description actions based on state
            when (photo.descriptionState) {
                // An error and a missing description offer the same generation call and differ
                // only in the label.
                DescriptionState.NOT_GENERATED, DescriptionState.ERROR -> {
                    // The label reads "Retry Description" after an error and "Generate
                    // Description" otherwise.
                    MoreMenuItem(Icons.Default.AutoAwesome,
                        if (photo.descriptionState == DescriptionState.ERROR) "Retry Description" else "Generate Description",
                        onGenerate
                    )
                }
                // During generation a dimmed row with a spinner is shown instead of a clickable
                // entry, so generation cannot be started again from here.
                DescriptionState.GENERATING -> {
                    // It uses a plain ListItem rather than MoreMenuItem so the row has no click
                    // handler.
                    ListItem(
                        headlineContent = { Text("Generating Description...") },
                        leadingContent = {
                            CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .alpha(0.6f)
                    )
                }
                // Once a description exists, the user can copy it, share it or regenerate it.
                DescriptionState.GENERATED -> {
                    // The clipboard is reached through the system service on the passed context.
                    MoreMenuItem(Icons.Default.ContentCopy, "Copy Description") {
                        // The cast assumes CLIPBOARD_SERVICE returns a ClipboardManager.
                        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        // A null description is copied as an empty string.
                        clipboard.setPrimaryClip(ClipData.newPlainText("Description", photo.description ?: ""))
                        // The sheet closes after the clip is set.
                        onDismiss()
                    }
                    // Shares the description as text.
                    MoreMenuItem(Icons.Default.Share, "Share Description") {
                        // As with copying, a null description is sent as "".
                        shareText(context, photo.description ?: "")
                        // The sheet closes after the share call.
                        onDismiss()
                    }
                    // Regenerating calls the same onGenerate as the first generation, which is
                    // viewModel.requestManualGeneration.
                    MoreMenuItem(Icons.Default.Refresh, "Regenerate Description", onGenerate)
                }
            }

            // The divider separates the description actions from the last two entries.
            HorizontalDivider(modifier = Modifier.padding(vertical = 8.dp), thickness = 0.5.dp)
            // This entry reuses onOpen, so it opens the photo and closes the sheet.
            MoreMenuItem(Icons.Default.TextFields, "Recognise Text", onOpen)
            // Also reuses onOpen, with the same effect as "Open Photo".
            MoreMenuItem(Icons.Default.Info, "Details", onOpen)
        }
    }
}
