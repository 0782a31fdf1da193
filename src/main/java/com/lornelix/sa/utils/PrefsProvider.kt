/*
 * Persists small pieces of app state (an email, a document view counter, the last in-app review
 * request time and a set of starred document URLs) in one private SharedPreferences file. Getters
 * fall back to defaults of empty string, zero or empty set, and every writer commits in the
 * background with apply().
 */
package com.lornelix.sa.utils

import android.content.Context
import android.content.SharedPreferences

class PrefsProvider (context: Context) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    companion object {
        private const val PREFS_NAME = "com.lornelix.sa.prefs"

        private const val KEY_DOCUMENTS_VIEWS = "com.lornelix.sa.prefs.key.KEY_DOCUMENTS_VIEWS"
        private const val KEY_STARRED_DOCUMENTS = "com.lornelix.sa.prefs.key.KEY_STARRED_DOCUMENTS"
        private const val KEY_IN_APP_REVIEW = "com.lornelix.sa.prefs.key.KEY_IN_APP_REVIEW"
        private const val KEY_EMAIL = "com.lornelix.sa.prefs.key.EMAIL"

    }

    fun saveEmail(email: String) {
        prefs.edit().putString(KEY_EMAIL, email).apply()
    }

    fun removeEmail() {
        prefs.edit().remove(KEY_EMAIL).apply()
    }

    fun getEmail(): String = prefs.getString(KEY_EMAIL, "") ?: ""

    fun getLastInAppReviewRequestTimestamp(): Long =
        prefs.getLong(KEY_IN_APP_REVIEW, 0L)

    fun getDocumentsViews(): Int =
        prefs.getInt(KEY_DOCUMENTS_VIEWS, 0)

    /**
     * toMutableSet copies the stored set, so callers can change the result without touching the
     * instance SharedPreferences keeps; the safe call only matters if getStringSet returns null.
     */
    fun getStarredDocuments(): MutableSet<String>? =
        prefs.getStringSet(KEY_STARRED_DOCUMENTS, setOf())?.toMutableSet()

    fun existsStarredDocument(url: String): Boolean = getStarredDocuments()?.contains(url) ?: false

    /**
     * The count written is the value read just before plus one, so 4 becomes 5;
     * resetDocumentsViews sets it back to 0.
     */
    fun documentOpened() {
        prefs.edit().putInt(KEY_DOCUMENTS_VIEWS, getDocumentsViews() + 1).apply()
    }

    fun resetDocumentsViews() {
        prefs.edit().putInt(KEY_DOCUMENTS_VIEWS, 0).apply()
    }

    fun saveLastInAppReviewRequestTimestamp(timestamp: Long) {
        prefs.edit().putLong(KEY_IN_APP_REVIEW, timestamp).apply()
    }

    fun addStarredDocument(url: String) {
        // Works on the copy from getStarredDocuments and stores the whole set again; adding a URL
        // already present leaves the stored set unchanged.
        val starredDocuments = getStarredDocuments()?.apply { add(url) }
        prefs.edit().putStringSet(KEY_STARRED_DOCUMENTS, starredDocuments).apply()
    }

    fun removeStarredDocument(url: String) {
        val starredDocuments = getStarredDocuments()?.apply { remove(url) }
        prefs.edit().putStringSet(KEY_STARRED_DOCUMENTS, starredDocuments).apply()
    }
}
