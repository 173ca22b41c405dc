/*
 * Names two backend options, GPU and CPU, with ordinals 0 and 1.
 */
package com.teltetor.data.model

enum class Backend {
    GPU, CPU
}
