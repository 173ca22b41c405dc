/*
 * Defines the route string for each destination as a sealed set of singletons. Photo's pattern
 * takes an id in the path and an optional uri query, both filled in by createRoute.
 */
package com.teltetor.ui

import java.net.URLEncoder
import java.nio.charset.StandardCharsets

sealed class Screen(val route: String) {
    object Home : Screen("home")
    object Photo : Screen("photo/{photoId}?uri={uri}") {
        fun createRoute(photoId: Long? = null, uri: String? = null): String {
            val encoded = uri?.let {
                URLEncoder.encode(it, StandardCharsets.UTF_8.toString())
            } ?: ""
            // A missing id becomes -1, matching the graph's default for photoId.
            return "photo/${photoId ?: -1L}?uri=$encoded"
        }
    }
    object Settings : Screen("settings")
    object ModelConfig : Screen("model_config")
    object About : Screen("about")
    object HelpSupport : Screen("help_support")
}
