/*
 * Two layout choices, a grid or a list.
 */
package com.teltetor.data.model

enum class ViewMode {
    GRID, LIST
}
