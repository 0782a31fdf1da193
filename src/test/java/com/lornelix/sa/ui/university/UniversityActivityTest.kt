/*
 * Opens UniversityActivity with the network country set to "au" and checks that each card starts
 * WebActivity with the expected title and URL. The online card goes to the course page and the
 * in-person card goes to C.IN_PERSON_APAC. The tap helper keeps clicking, idling and sleeping
 * until an activity starts, because the in-person card gets its listener only once the region is
 * known.
 */
package com.lornelix.sa.ui.university

import android.content.Intent
import android.telephony.TelephonyManager
import android.view.View
import com.lornelix.sa.R
import com.lornelix.sa.TestSupport
import com.lornelix.sa.ui.web.WebActivity
import com.lornelix.sa.utils.C
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UniversityActivityTest {

    /** Taps the card until it starts an activity: the in-person card gets its listener once the region is known. */
    private fun tap(activity: UniversityActivity, cardId: Int): Intent {
        // The click is sent to the view tagged "root_layout" inside the card.
        val card = activity.findViewById<View>(cardId).findViewWithTag<View>("root_layout")
        // Up to 250 rounds with 20 ms sleeps give the region lookup at least 5 s to finish.
        repeat(250) {
            card.performClick()
            TestSupport.idle()
            shadowOf(activity).nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("card $cardId started nothing")
    }

    private fun assertWebPage(intent: Intent, title: Int, url: String) {
        assertEquals(WebActivity::class.java.name, intent.component!!.className)
        assertEquals(TestSupport.app.getString(title), intent.getStringExtra("com.lornelix.sa.ui.web.extra.TITLE"))
        assertEquals(url, intent.getStringExtra("com.lornelix.sa.ui.web.extra.URL"))
    }

    @Test
    fun cardsOpenOnlineAndRegionalInPersonPages() {
        TestSupport.setOnline(true)
        // The country code set on the TelephonyManager shadow is what decides the in-person page.
        shadowOf(TestSupport.app.getSystemService(TelephonyManager::class.java)).setNetworkCountryIso("au")
        val activity = Robolectric.buildActivity(UniversityActivity::class.java,
            UniversityActivity.newIntent(TestSupport.app)).setup().get()
        assertWebPage(tap(activity, R.id.online), R.string.OnlineCourseText, "https://courses.example/")
        assertWebPage(tap(activity, R.id.in_person), R.string.InPersonTrainingText, C.IN_PERSON_APAC)
    }
}
