package com.lornelix.sa.ui.starred

import com.lornelix.sa.utils.CommonUtils

import java.net.URLDecoder
import java.util.Locale

class StarredItem(var path: String, var isDir: Boolean = false, var printName: String = "", var extension: String = "") {

    companion object {
        fun fromPath(path: String): StarredItem {
            val starred = StarredItem(path)
            // Last path segment, URL-decoded as UTF-8, so "%20" becomes a space. A name that is no
            // valid escape, such as "50%", shows as it is stored.
            val name = CommonUtils.extractFileName(path.split("/").last())
            starred.printName = try { URLDecoder.decode(name, "UTF-8") } catch (e: IllegalArgumentException) { name }
            val lastIndex = starred.printName.lastIndexOf('.')
            // No dot, or a dot only at index 0, marks a directory: "a.PDF" gives "pdf", ".cfg" is
            // a directory.
            if (lastIndex > 0) {
                starred.extension = starred.printName.substring(lastIndex + 1).toLowerCase(Locale.getDefault())
            } else {
                starred.isDir = true
            }
            return starred
        }
    }

    // Returns the part of the path after the third '/', the library folder and below, as the
    // library screens take it ("/product_library/EN/MM/Sub" gives "MM/Sub").
    fun getRelativePath(): String {
        val firstIndex = path.indexOf("/").let {
            path.indexOf("/", it + 1).let {
                path.indexOf("/", it + 1)
            }
        }
        // "a/b/c/d/e/f" finds slashes at 1, 3, 5 and returns "d/e/f".
        return path.substring(firstIndex + 1)
    }
}
