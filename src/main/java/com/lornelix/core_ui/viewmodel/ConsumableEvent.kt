/*
 * Wraps a value so that getEventIfNotHandled returns it once and null after that, while
 * peekContent always returns it.
 */
package com.lornelix.core_ui.viewmodel

class ConsumableEvent<out T>(private val event: T) {

    var hasBeenHandled = false
        private set

    fun getEventIfNotHandled(): T? {
        return if (hasBeenHandled) {
            null
        } else {
            hasBeenHandled = true
            event
        }
    }

    fun peekContent(): T = event

}
