/*
 * Photo detail screen driven by PhotoViewModel.uiState. The top bar offers back, favorite, share,
 * rotate and details buttons. The body shows a spinner while loading, a not-found message when
 * loading ends without a photo, or the image followed by DescriptionSection and, when showDetails
 * is set, PhotoDetails. For a generated description, DescriptionSection passes a
 * DescriptionActionsRow to Row as its content, and descriptionActionsRow then runs
 * DescriptionActions with the composer and flags it receives. Clicks reach the view model through
 * bound references or lambdas.
 */
@file:Suppress("UNCHECKED_CAST")

package com.teltetor.ui.screens.photo

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import com.teltetor.data.model.DescriptionState
import com.teltetor.data.model.Photo
import com.teltetor.util.formatPhotoDate
import com.teltetor.util.sharePhoto
import com.teltetor.util.shareText

/**
 * One photo on a dark background, with its description below and, when toggled from the top bar,
 * its details. Description clicks go to the view model through the bound references.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PhotoScreen(
    onBack: () -> Unit,
    viewModel: PhotoViewModel = hiltViewModel()
) {
    // Collection pauses below STARTED. state is read through the delegate, so each use below sees
    // the latest value.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // Null both while loading and when no photo was found; isLoading tells the two apart below.
    val photo = state.photo

    // contentColor is set because contentColorFor(Color.Black) finds no scheme match and would
    // keep a dark text color.
    Scaffold(
        containerColor = Color.Black,
        contentColor = Color.White,
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        photo?.displayName ?: "Photo",
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                },
                navigationIcon = {
                    IconButton(
                        onClick = onBack,
                        modifier = Modifier.semantics { contentDescription = "Back" },
                        content = ComposableSingletons.PhotoScreenKt.arrowBackIconLambda
                    )
                },
                actions = {
                    IconButton(
                        onClick = ToggleFavoriteReference(viewModel) as () -> Unit,
                        modifier = Modifier.semantics {
                            // The label follows state.isFavorite, so a screen reader announces
                            // what the next click will do.
                            contentDescription = if (state.isFavorite) "Remove from favorites" else "Add to favorites"
                        }
                    ) {
                        // Decorative, since the button's semantics already carry the label. The
                        // tint is fixed to white so the icon stays visible on the black bar.
                        Icon(
                            if (state.isFavorite) Icons.Default.Favorite else Icons.Outlined.FavoriteBorder,
                            contentDescription = null,
                            tint = Color.White
                        )
                    }
                    // Does nothing until a photo has loaded.
                    IconButton(
                        onClick = { photo?.let { sharePhoto(context, it.uri) } },
                        modifier = Modifier.semantics { contentDescription = "Share photo" },
                        content = ComposableSingletons.PhotoScreenKt.shareIconLambda
                    )
                    IconButton(
                        onClick = RotateReference(viewModel) as () -> Unit,
                        modifier = Modifier.semantics { contentDescription = "Rotate" },
                        content = ComposableSingletons.PhotoScreenKt.rotateIconLambda
                    )
                    IconButton(
                        onClick = { viewModel.toggleDetails() },
                        modifier = Modifier.semantics {
                            // Same pattern as the favorite label: it names what the next click
                            // will do to the details panel.
                            contentDescription = if (state.showDetails) "Hide details" else "Show details"
                        },
                        content = ComposableSingletons.PhotoScreenKt.moreVertIconLambda
                    )
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color.Black,
                    titleContentColor = Color.White
                )
            )
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // isLoading is checked first, so a null photo during loading shows the spinner, not
            // Photo not found. In the last branch, the image is labeled with the description only
            // when the state is GENERATED; otherwise it is labeled with displayName.
            if (state.isLoading) {
                CircularProgressIndicator(
                    modifier = Modifier
                        .padding(32.dp)
                        .semantics { contentDescription = "Loading photo" }
                )
            } else if (photo == null) {
                Text(
                    "Photo not found",
                    style = MaterialTheme.typography.bodyLarge,
                    modifier = Modifier.padding(32.dp)
                )
            } else {
                // The square box keeps a quarter-turned image inside its bounds, since Fit scales
                // the longer side to the box width.
                AsyncImage(
                    model = photo.uri,
                    contentDescription = if (photo.descriptionState == DescriptionState.GENERATED) photo.description else photo.displayName,
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(1f)
                        .rotate(state.rotation),
                    contentScale = ContentScale.Fit
                )
                // context is passed down for the clipboard and share actions.
                DescriptionSection(
                    photo = photo,
                    viewModel = viewModel,
                    context = context
                )
                // Details sit below the description, so turning them on lengthens the scrolling
                // column rather than covering the image.
                if (state.showDetails) {
                    PhotoDetails(photo)
                }
            }
        }
    }
}

/**
 * The description area, chosen by photo.descriptionState. Retry uses generateDescription, since
 * the repository retries ERROR photos that are requested explicitly.
 */
@Composable
private fun DescriptionSection(
    photo: Photo,
    viewModel: PhotoViewModel,
    context: Context
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
    ) {
        // The when covers every DescriptionState, so exactly one control set is drawn for each
        // state.
        when (photo.descriptionState) {
            DescriptionState.NOT_GENERATED -> {
                // Not yet described: the button starts generation through
                // GenerateDescriptionReference.
                Button(
                    onClick = GenerateDescriptionReference(viewModel) as () -> Unit,
                    content = ComposableSingletons.PhotoScreenKt.describeButtonLambda
                )
            }
            DescriptionState.GENERATING -> {
                // No progress value is given, so the bar is indeterminate until uiState brings a
                // new state.
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                Spacer(modifier = Modifier.height(8.dp))
                Text("Generating description\u2026", style = MaterialTheme.typography.bodyMedium)
            }
            DescriptionState.GENERATED -> {
                // A GENERATED photo with a null description shows empty text, and copying or
                // sharing it uses an empty string.
                val description = photo.description ?: ""
                Text(description, style = MaterialTheme.typography.bodyLarge)
                Spacer(modifier = Modifier.height(8.dp))
                // Arguments follow the constructor order: copy, share, showRegenerate, regenerate,
                // retry. showRegenerate is true, so this row draws Regenerate, and the retry
                // reference is carried but not drawn.
                val actions = DescriptionActionsRow(
                    {
                        // The clip label Description travels with the text, which is the
                        // description captured above.
                        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        clipboard.setPrimaryClip(ClipData.newPlainText("Description", description))
                    },
                    { shareText(context, description) },
                    true,
                    RegenerateDescriptionReference(viewModel) as () -> Unit,
                    GenerateDescriptionReference(viewModel) as () -> Unit
                )
                // A compiled @Composable RowScope.() -> Unit is a Function3<RowScope, Composer,
                // Int, Unit>, which is what DescriptionActionsRow implements.
                @Suppress("UNCHECKED_CAST", "CAST_NEVER_SUCCEEDS")
                val rowContent = actions as @Composable RowScope.() -> Unit
                // Row calls rowContent with its RowScope, composer and flags, which reach
                // DescriptionActionsRow.invoke and then descriptionActionsRow.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    content = rowContent
                )
            }
            DescriptionState.ERROR -> {
                // Falls back to a fixed message when the photo has no error text.
                Text(
                    photo.error ?: "Description failed",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.error
                )
                Spacer(modifier = Modifier.height(8.dp))
                Button(
                    onClick = GenerateDescriptionReference(viewModel) as () -> Unit,
                    content = ComposableSingletons.PhotoScreenKt.retryButtonLambda
                )
            }
        }
    }
}

/**
 * Body of [DescriptionActionsRow], the buttons under a generated description: onCopy copies the
 * description, onShare shares it, showRegenerate picks the third button (true: Regenerate running
 * onRegenerate; false: Retry running onRetry). rowScope is unused, as the buttons need no Row
 * modifiers.
 */
internal fun descriptionActionsRow(
    onCopy: Function0<Unit>,
    onShare: Function0<Unit>,
    showRegenerate: Boolean,
    onRegenerate: Function0<Unit>,
    onRetry: Function0<Unit>,
    rowScope: RowScope,
    composer: Composer,
    changed: Int
) {
    // Wraps the five values in a composable lambda, so DescriptionActions runs inside the composer
    // handed down by Row.
    val content: @Composable () -> Unit = {
        DescriptionActions(onCopy, onShare, showRegenerate, onRegenerate, onRetry)
    }
    // Compiled, the lambda is a Function2<Composer, Int, Unit>. The Row's flags describe its
    // RowScope argument, which this lambda has no slot for, so bit 0 is set to force it to run and
    // hand the buttons the current actions.
    @Suppress("UNCHECKED_CAST")
    val realContent = content as (Composer, Int) -> Unit
    // The or sets only the lowest bit and keeps the other flag bits; for example, flags 0b0110
    // become 0b0111.
    realContent(composer, changed or 1)
}

@Composable
private fun DescriptionActions(
    onCopy: () -> Unit,
    onShare: () -> Unit,
    showRegenerate: Boolean,
    onRegenerate: () -> Unit,
    onRetry: () -> Unit
) {
    // Copy and Share always come first; the third button depends on showRegenerate.
    TextButton(onClick = onCopy, content = ComposableSingletons.PhotoScreenKt.copyButtonLambda)
    TextButton(onClick = onShare, content = ComposableSingletons.PhotoScreenKt.shareButtonLambda)
    if (showRegenerate) {
        TextButton(onClick = onRegenerate, content = ComposableSingletons.PhotoScreenKt.regenerateButtonLambda)
    } else {
        TextButton(onClick = onRetry, content = ComposableSingletons.PhotoScreenKt.retryButtonLambda)
    }
}

/**
 * Name, date, size, type and album, plus the location when both coordinates are known.
 */
@Composable
private fun PhotoDetails(photo: Photo) {
    // The same 16 dp padding as the description section above, so the two line up.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
    ) {
        Text("Details", style = MaterialTheme.typography.titleMedium)
        Spacer(modifier = Modifier.height(8.dp))
        DetailRow("Name", photo.displayName)
        DetailRow("Date taken", formatPhotoDate(photo.dateTaken))
        // Width and height are joined with a multiplication sign, as in 4032 × 3024. A photo built
        // without sizes shows 0 × 0 from Photo's defaults.
        DetailRow("Size", "${photo.width} \u00d7 ${photo.height}")
        // Type and Album show empty text when mimeType or bucketName keep Photo's empty defaults.
        DetailRow("Type", photo.mimeType)
        DetailRow("Album", photo.bucketName)
        // Both coordinates must be non-null, so a photo with only one of them shows no location
        // row. Values print as plain Double text, such as 52.37, 4.89.
        if (photo.latitude != null && photo.longitude != null) {
            DetailRow("Location", "${photo.latitude}, ${photo.longitude}")
        }
    }
}

/**
 * Merged so a screen reader reads the label and value as one item.
 */
@Composable
private fun DetailRow(label: String, value: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .semantics(mergeDescendants = true) {}
    ) {
        // The fixed 96 dp label width lines the values up in one column across rows; a longer
        // label wraps within that width.
        Text(label, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.width(96.dp))
        Text(value, style = MaterialTheme.typography.bodyMedium)
    }
}
