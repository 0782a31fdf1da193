/*
 * A mutable holder for one event's title, description, image and time strings.
 */
package com.lornelix.sa.ui.events

data class EventDetails (
    var title: String? = null,
    var description: String? = null,
    var image: String? = null,
    var start: String? = null,
    var end: String? = null
)
