/*
 * Tests the news tab of the dashboard against a local MockWebServer whose address the fragment
 * reads from the "stubs.rss.feedUrl" system property. Each test queues its responses before
 * opening the tab, because selecting the tab starts the fetch. The tests poll until the list or
 * the empty-state view settles, lay the list out by hand, and read each row's texts in order. They
 * then check row clicks, the WebActivity launch, and the snackbar shown when offline.
 */
package com.lornelix.sa.ui.rss

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lornelix.sa.R
import com.lornelix.sa.TestSupport
import com.lornelix.sa.ui.dashboard.DashboardActivity
import com.lornelix.sa.ui.web.WebActivity
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RssFragmentTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own server, port and
     * response queue.
     */
    private val server = MockWebServer()

    @Before
    fun start() {
        server.start()
        // The property is set before any activity is built, so the fragment fetches from this
        // test's server.
        System.setProperty("stubs.rss.feedUrl", server.url("/feed").toString())
        TestSupport.setOnline(true)
        TestSupport.signIn("ann@example.com")
    }

    @After
    fun stop() {
        // Clearing the property keeps later tests in the same JVM from reading the address of a
        // server that is already shut down.
        System.clearProperty("stubs.rss.feedUrl")
        server.shutdown()
    }

    /**
     * Builds the dashboard, switches the bottom bar to the news item, and idles so the fragment is
     * attached and its fetch has begun. Earlier launches are then dropped, so nextStartedActivity
     * reports only what the test triggers afterwards.
     */
    private fun openNews(): Activity {
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java, DashboardActivity.newIntent(TestSupport.app))
            .setup().get()
        dashboard.findViewById<BottomNavigationView>(R.id.nav_footer_bar).selectedItemId = R.id.rssFragment
        TestSupport.idle()
        shadowOf(dashboard).clearNextStartedActivities()
        return dashboard
    }

    private fun await(done: () -> Boolean) {
        // This allows up to 150 rounds, each sleeping 20 ms so the network thread can finish and
        // then idling so main-looper work runs. That is at least 3 s of sleep before the test
        // fails.
        repeat(150) { if (done()) return; Thread.sleep(20); TestSupport.idle(20) }
        fail("timed out")
    }

    /**
     * Collects text depth-first in child order, and only TextViews contribute, so the row
     * assertions depend on the order in the layout.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Looks for the no-connection string anywhere in the window's view tree rather than in a
     * specific snackbar view.
     */
    private fun snackbarShown(activity: Activity) =
        texts(activity.window.decorView).contains(activity.getString(R.string.NoInternetConnection))

    @Test
    fun listsTheFeedAndOpensAnItem() {
        // The body has blank lines before the XML declaration, and both items are still expected.
        // The first item has an escaped ampersand, HTML in its description, an RFC 822 date and
        // content:encoded. The second item has plain text, an unparseable date and no encoded
        // content.
        server.enqueue(MockResponse().setHeader("Content-Type", "application/rss+xml").setBody(
            "\n  \n   <?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<rss version=\"2.0\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\"><channel><title>News</title>\n" +
                "<item><title>Launch &amp; more</title><description><![CDATA[<p><img src=\"a.png\"></p><p>New cameras</p>]]></description>" +
                "<pubDate>Tue, 05 Mar 2024 12:00:00 +0000</pubDate><content:encoded><![CDATA[<h1>Launch</h1>]]></content:encoded></item>\n" +
                "<item><title>Second</title><description>Plain</description><pubDate>soon</pubDate></item>\n" +
                "</channel></rss>\n"))
        val activity = openNews()
        assertEquals(activity.getString(R.string.LatestNews), activity.findViewById<TextView>(R.id.tv_dashboard_title).text.toString())
        val list = activity.findViewById<RecyclerView>(R.id.rv_rss_content)
        // The adapter is only set once the feed result has been handled, so it marks the end of
        // loading.
        await { list.adapter != null }
        // Measuring at an exact 1080×1920 and calling layout makes the RecyclerView create its row
        // views, so that childCount and getChildAt see them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        assertEquals(2, list.childCount)
        // The entity is decoded to "&". The description HTML is reduced to its text, and the image
        // adds none. The date is rendered as 2024-03-05. Blank and padded TextViews are trimmed
        // away.
        assertEquals(listOf("Launch & more", "New cameras", "2024-03-05"), texts(list.getChildAt(0)).map { it.trim() }.filter { it.isNotEmpty() })
        // A date that cannot be parsed ("soon") is shown unchanged.
        assertEquals(listOf("Second", "Plain", "soon"), texts(list.getChildAt(1)).map { it.trim() }.filter { it.isNotEmpty() })
        assertEquals(View.GONE, activity.findViewById<View>(R.id.rss_progress_bar).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tv_no_content).visibility)

        list.getChildAt(0).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(WebActivity::class.java.name, opened.component!!.className)
        // The first item's content:encoded HTML is passed as the CONTENT extra.
        assertEquals("<h1>Launch</h1>", opened.getStringExtra("com.lornelix.sa.ui.web.extra.CONTENT"))
        list.getChildAt(1).performClick()
        // An item with no encoded content starts nothing when tapped.
        assertNull(shadowOf(activity).nextStartedActivity)

        TestSupport.setOnline(false)
        list.getChildAt(0).performClick()
        // Idling lets the snackbar be added before it is looked for.
        TestSupport.idle(100)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(snackbarShown(activity))
    }

    @Test
    fun failedFeedShowsNoContentAndOfflineASnackbar() {
        // A server error must end in the no-content state with the progress bar hidden.
        server.enqueue(MockResponse().setResponseCode(500))
        val online = openNews()
        await { online.findViewById<View>(R.id.tv_no_content).visibility == View.VISIBLE }
        assertEquals(View.GONE, online.findViewById<View>(R.id.rss_progress_bar).visibility)
        // Idling first gives a late snackbar time to appear, so the absence check is meaningful
        // while online.
        TestSupport.idle(100)
        assertFalse(snackbarShown(online))

        // The second dashboard runs offline with a non-feed body queued, and it must show both the
        // no-content view and the snackbar.
        server.enqueue(MockResponse().setBody("not a feed"))
        TestSupport.setOnline(false)
        val offline = openNews()
        await { offline.findViewById<View>(R.id.tv_no_content).visibility == View.VISIBLE }
        TestSupport.idle(100)
        assertTrue(snackbarShown(offline))
    }
}
