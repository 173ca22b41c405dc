/*
 * Builds the app's navigation host, with home as the start screen and photo, settings, model
 * configuration, about and help screens reachable from it. Home either opens a photo by id or
 * hands over any route string, and every other screen just pops back. A shared image Uri passed in
 * from outside opens the photo screen from an effect, then tells the caller it was handled.
 */
package com.teltetor.ui

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.teltetor.ui.screens.about.AboutScreen
import com.teltetor.ui.screens.helpsupport.HelpSupportScreen
import com.teltetor.ui.screens.home.HomeScreen
import com.teltetor.ui.screens.modelconfig.ModelConfigScreen
import com.teltetor.ui.screens.photo.PhotoScreen
import com.teltetor.ui.screens.settings.SettingsScreen

@Composable
fun TelteTorNavGraph(
    sharedUri: Uri? = null,
    onSharedUriHandled: () -> Unit = {}
) {
    val navController: NavHostController = rememberNavController()

    // 处理分享进来的图片
    LaunchedEffect(sharedUri) {
        // The effect is keyed on sharedUri, so it runs again only when that value changes; after
        // navigating, onSharedUriHandled lets the caller clear the Uri so it is not opened twice.
        if (sharedUri != null) {
            navController.navigate(Screen.Photo.createRoute(uri = sharedUri.toString()))
            onSharedUriHandled()
        }
    }

    // All routes come from Screen, so these patterns and the strings built by createRoute stay in
    // step.
    NavHost(navController = navController, startDestination = Screen.Home.route) {
        composable(Screen.Home.route) {
            HomeScreen(
                onPhotoClick = { id -> navController.navigate(Screen.Photo.createRoute(photoId = id)) },
                onNavigate = { route -> navController.navigate(route) }
            )
        }
        // photoId defaults to -1, the same value createRoute writes when no id is given, so a
        // shared image arrives as photo -1 with its uri set.
        composable(
            Screen.Photo.route,
            arguments = listOf(
                navArgument("photoId") { type = NavType.LongType; defaultValue = -1L },
                navArgument("uri") { type = NavType.StringType; nullable = true; defaultValue = null }
            )
        ) {
            PhotoScreen(onBack = { navController.popBackStack() })
        }
        composable(Screen.Settings.route) {
            SettingsScreen(onBack = { navController.popBackStack() })
        }
        composable(Screen.ModelConfig.route) {
            ModelConfigScreen(onBack = { navController.popBackStack() })
        }
        composable(Screen.About.route) {
            AboutScreen(onBack = { navController.popBackStack() })
        }
        composable(Screen.HelpSupport.route) {
            HelpSupportScreen(onBack = { navController.popBackStack() })
        }
    }
}
