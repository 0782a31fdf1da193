package com.lornelix.sa.ui.splash

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.lornelix.sa.R
import com.lornelix.sa.TestSupport
import com.lornelix.sa.ui.dashboard.DashboardActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    @Test
    fun signedInAllowedUserReachesDashboard() {
        TestSupport.setOnline(true)
        TestSupport.signIn("ann@example.com")
        val splash = Robolectric.buildActivity(SplashActivity::class.java, Intent(Intent.ACTION_MAIN)).setup().get()
        TestSupport.idle(1000)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(DashboardActivity::class.java.name, next.component!!.className)
        val dashboard: Activity = Robolectric.buildActivity(DashboardActivity::class.java, next).setup().get()
        TestSupport.idle(1000)
        assertEquals("Home", dashboard.findViewById<TextView>(R.id.tv_dashboard_title).text.toString())
    }
}
