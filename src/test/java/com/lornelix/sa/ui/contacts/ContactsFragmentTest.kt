/*
 * Drives the contacts tab of the dashboard under Robolectric and checks what each of its four grid
 * cards starts. The test sets the network country, signs in, opens the dashboard and switches the
 * footer to the contacts tab. It then waits for the first card's description to fill before
 * asserting. Each tap reads back the next started activity from the shadow, so taps must be made
 * one at a time and in order.
 */
package com.lornelix.sa.ui.contacts

import android.content.Intent
import android.telephony.TelephonyManager
import android.widget.GridView
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lornelix.sa.R
import com.lornelix.sa.TestSupport
import com.lornelix.sa.ui.dashboard.DashboardActivity
import com.lornelix.sa.ui.help.ticket.TicketActivity
import com.lornelix.sa.utils.C
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ContactsFragmentTest {

    /**
     * A getter, so every access looks up the TelephonyManager again and wraps it in its shadow.
     */
    private val telephony get() = shadowOf(TestSupport.app.getSystemService(TelephonyManager::class.java))

    @Before
    fun online() = TestSupport.setOnline(true)

    @Test
    fun regionNumbersOpenTheDialerAndTicketAndMailOpen() {
        // The test expects country "jp" to give the sales and support numbers held in C.SALES_AP
        // and C.SUPPORT_AP.
        telephony.setNetworkCountryIso("jp")
        TestSupport.signIn("ann@example.com")
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java, DashboardActivity.newIntent(TestSupport.app))
            .setup().get()
        dashboard.findViewById<BottomNavigationView>(R.id.nav_footer_bar).selectedItemId = R.id.contactFragment
        TestSupport.idle()
        val grid = dashboard.findViewById<GridView>(R.id.contacts_grid)
        // A null convertView makes the adapter build a fresh row view on every call.
        fun row(i: Int) = grid.adapter.getView(i, null, grid)
        fun description(i: Int) = row(i).findViewById<TextView>(R.id.action_card_description).text.toString()
        fun tap(i: Int): Intent? {
            grid.performItemClick(row(i), i, i.toLong())
            return shadowOf(dashboard).nextStartedActivity
        }
        // Polls up to 100 times with 20 ms sleeps; if the text is still empty afterwards, the next
        // assertion fails.
        repeat(100) { if (description(0).isEmpty()) { Thread.sleep(20); TestSupport.idle(20) } }
        assertEquals(C.SALES_AP, description(0))
        assertEquals(C.SUPPORT_AP, description(1))

        val sales = tap(0)!!
        assertEquals(Intent.ACTION_DIAL, sales.action)
        assertEquals("tel", sales.data!!.scheme)
        // trim() lets the test ignore whitespace around the number in the tel: data.
        assertEquals(C.SALES_AP, sales.data!!.schemeSpecificPart.trim())
        assertEquals(C.SUPPORT_AP, tap(1)!!.data!!.schemeSpecificPart.trim())
        assertEquals(TicketActivity::class.java.name, tap(2)!!.component!!.className)
        val chooser = tap(3)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // Suppressed because the untyped getParcelableExtra is deprecated on newer API levels.
        @Suppress("DEPRECATION") val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // Only the prefix is compared, so the subject text after it can vary.
        assertTrue(mail.data.toString().startsWith("mailto:se@contact.example?subject="))
    }
}
