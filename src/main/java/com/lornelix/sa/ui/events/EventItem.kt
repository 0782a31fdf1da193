/*
 * Pairs a storage node with event details that may be filled later.
 */
package com.lornelix.sa.ui.events

import com.lornelix.sa.data.documents.FirebaseNode

data class EventItem (
    val firebaseNode: FirebaseNode,
    var details: EventDetails? = null
)
