/*
 * Holds composable content blocks as fields. Each block is built once, when the nested object is
 * first used, and the same lambda instance is returned on every later read. The four no-argument
 * blocks each draw one white-tinted icon. The five RowScope blocks each lay out a 16dp icon, a 4dp
 * spacer and a text label side by side. None of the blocks reads any parameter or outside state,
 * so one stored instance serves every use.
 */
package com.teltetor.ui.screens.photo

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.RotateRight
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

object ComposableSingletons {
    object PhotoScreenKt {
        /**
         * Every icon here passes a null contentDescription, so accessibility services treat it as
         * decorative. The white tint is fixed and does not follow the theme.
         */
        internal val arrowBackIconLambda: @Composable () -> Unit = {
            Icon(Icons.Default.ArrowBack, contentDescription = null, tint = Color.White)
        }
        internal val shareIconLambda: @Composable () -> Unit = {
            Icon(Icons.Default.Share, contentDescription = null, tint = Color.White)
        }
        internal val rotateIconLambda: @Composable () -> Unit = {
            Icon(Icons.Default.RotateRight, contentDescription = null, tint = Color.White)
        }
        internal val moreVertIconLambda: @Composable () -> Unit = {
            Icon(Icons.Default.MoreVert, contentDescription = null, tint = Color.White)
        }
        /**
         * Because these are RowScope extensions, they can only run inside a row scope, such as a
         * Material3 button's content slot. The icon size is set explicitly, while the Text takes
         * its style from its surroundings.
         */
        internal val describeButtonLambda: @Composable RowScope.() -> Unit = {
            Icon(Icons.Default.AutoAwesome, contentDescription = null, modifier = Modifier.size(16.dp))
            Spacer(modifier = Modifier.width(4.dp))
            Text("Describe")
        }
        internal val copyButtonLambda: @Composable RowScope.() -> Unit = {
            Icon(Icons.Default.ContentCopy, contentDescription = null, modifier = Modifier.size(16.dp))
            Spacer(modifier = Modifier.width(4.dp))
            Text("Copy")
        }
        internal val shareButtonLambda: @Composable RowScope.() -> Unit = {
            Icon(Icons.Default.Share, contentDescription = null, modifier = Modifier.size(16.dp))
            Spacer(modifier = Modifier.width(4.dp))
            Text("Share")
        }
        /**
         * Regenerate and Retry use the same Refresh icon and differ only in their label text.
         */
        internal val regenerateButtonLambda: @Composable RowScope.() -> Unit = {
            Icon(Icons.Default.Refresh, contentDescription = null, modifier = Modifier.size(16.dp))
            Spacer(modifier = Modifier.width(4.dp))
            Text("Regenerate")
        }
        internal val retryButtonLambda: @Composable RowScope.() -> Unit = {
            Icon(Icons.Default.Refresh, contentDescription = null, modifier = Modifier.size(16.dp))
            Spacer(modifier = Modifier.width(4.dp))
            Text("Retry")
        }
    }
}
