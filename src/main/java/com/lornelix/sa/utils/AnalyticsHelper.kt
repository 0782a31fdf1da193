/*
 * Sends analytics events to Firebase. Screen visits all go under one fixed event name, while
 * actions go under the event name each AnalyticsAction carries. Every bundle gets the email
 * PrefsProvider returns at call time. It also gets either the screen name or, for viewed and
 * shared files, the file name.
 */
package com.lornelix.sa.utils

import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

class AnalyticsHelper(context: Context) {

    private val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
    private val prefsProvider = PrefsProvider(context)

    fun logScreenEvent(screen: AnalyticsScreen) {
        val bundle = Bundle()
        bundle.putString(PARAM_SCREEN_NAME, screen.screenName)
        bundle.putString(PARAM_USER_EMAIL, prefsProvider.getEmail())

        firebaseAnalytics.logEvent(EVENT_SCREEN_USED, bundle)
    }

    fun logActionEvent(action: AnalyticsAction) {
        val bundle = Bundle()
        // Only the two file actions add a file name, so a CreateTicket bundle holds just the
        // email.
        when (action) {
            is AnalyticsAction.Viewed -> bundle.putString(PARAM_FILE_NAME, action.filename)
            is AnalyticsAction.Share -> bundle.putString(PARAM_FILE_NAME, action.filename)
            is AnalyticsAction.CreateTicket -> Unit
        }

        bundle.putString(PARAM_USER_EMAIL, prefsProvider.getEmail())
        firebaseAnalytics.logEvent(action.action, bundle)
    }

    companion object {
        private const val PARAM_SCREEN_NAME = "screen_name"
        private const val PARAM_FILE_NAME = "file_name"
        private const val PARAM_USER_EMAIL = "user_email_id"
        private const val EVENT_SCREEN_USED = "screen_used"
    }
}
