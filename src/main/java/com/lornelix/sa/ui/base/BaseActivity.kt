/*
 * Gives subclass activities shared helpers for analytics logging and for hiding the soft keyboard,
 * with the analytics helper created in onCreate.
 */
package com.lornelix.sa.ui.base

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import com.lornelix.sa.utils.AnalyticsAction
import com.lornelix.sa.utils.AnalyticsHelper
import com.lornelix.sa.utils.AnalyticsScreen

open class BaseActivity : AppCompatActivity() {
    private lateinit var analyticsHelper: AnalyticsHelper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        analyticsHelper = AnalyticsHelper(applicationContext)
    }

    /**
     * Both log methods need onCreate to have run first, because before then the lateinit helper
     * throws on access.
     */
    fun logScreenEvent(screen: AnalyticsScreen) {
        analyticsHelper.logScreenEvent(screen)
    }

    fun logActionEvent(action: AnalyticsAction) {
        analyticsHelper.logActionEvent(action)
    }

    /**
     * Hides the keyboard for the window that the given view belongs to.
     */
    fun hideKeyboard(view: View) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
