/*
 * Gives subclass fragments analytics logging through a helper built in onCreate from the host
 * activity's application context.
 */
package com.lornelix.sa.ui.base

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.lornelix.sa.utils.AnalyticsAction
import com.lornelix.sa.utils.AnalyticsHelper
import com.lornelix.sa.utils.AnalyticsScreen

open class BaseFragment : Fragment() {
    private lateinit var analyticsHelper: AnalyticsHelper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        analyticsHelper = AnalyticsHelper(requireActivity().applicationContext)
    }

    /**
     * Calling either log method before onCreate throws, since the lateinit helper is not yet set.
     */
    fun logScreenEvent(screen: AnalyticsScreen) {
        analyticsHelper.logScreenEvent(screen)
    }

    fun logActionEvent(action: AnalyticsAction) {
        analyticsHelper.logActionEvent(action)
    }
}
