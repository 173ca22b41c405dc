package com.teltetor.data.model

/**
 * Only these four states exist; a when expression over them must cover each.
 */
enum class DescriptionState {
    NOT_GENERATED,   // Photo has never been processed
    GENERATING,      // Currently being generated
    GENERATED,       // Description exists
    ERROR           // Generation failed
}
