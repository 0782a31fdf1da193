package com.lornelix.sa.utils.storage

import com.lornelix.sa.utils.C
import java.net.URLEncoder

object StorageUtils {

    /**
     * The document viewer page for the file at url; the url goes in encoded as a query value.
     */
    fun getPreviewUrl(url: String): String =
        C.FIREBASE_STORAGE_PREVIEW_URL_PREFIX + URLEncoder.encode(url, "UTF-8")
}
