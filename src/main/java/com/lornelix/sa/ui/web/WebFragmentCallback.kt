/*
 * Lets a WebFragment report page-load progress and rendering to its host.
 */
package com.lornelix.sa.ui.web

interface WebFragmentCallback {
    fun onProgress(progress: Int)
    fun onRendered()
}
