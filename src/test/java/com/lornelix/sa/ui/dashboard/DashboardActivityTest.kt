/*
 * Exercises the dashboard activity under Robolectric: the notice dialog, each home-grid card, the
 * footer tabs, the start-up target extra and the offline case. Each test runs with a MockWebServer
 * that answers the RSS feed with a single 404, with location granted, online and signed in;
 * tearDown undoes the property, the server and the sign-in. start builds and sets up an activity
 * and keeps its controller, which rotate then recreates, so rotate only works after start. click
 * taps a grid position and returns the next started intent, or null when the tap starts nothing.
 */
package com.lornelix.sa.ui.dashboard

import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.widget.GridView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lornelix.sa.R
import com.lornelix.sa.TestSupport
import com.lornelix.sa.ui.contacts.ContactsFragment
import com.lornelix.sa.ui.events.EventsFragment
import com.lornelix.sa.ui.lookup.CameraLookupActivity
import com.lornelix.sa.ui.rss.RssFragment
import com.lornelix.sa.ui.starred.StarredFragment
import com.lornelix.sa.ui.storage.LibrarySteps
import com.lornelix.sa.ui.storage.StorageActivity
import com.lornelix.sa.ui.web.WebActivity
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class DashboardActivityTest {

    private val feed = MockWebServer()

    @Before
    fun setUp() {
        // One response is queued before start, so only the first request to the feed gets the 404.
        feed.enqueue(MockResponse().setResponseCode(404))
        feed.start()
        // The RSS code is pointed at this server through a system property, so the property must
        // be set before the activity starts.
        System.setProperty("stubs.rss.feedUrl", feed.url("/feed").toString())
        // Location already granted, so the only activities started are the ones the test makes.
        shadowOf(TestSupport.app as android.app.Application).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        TestSupport.setOnline(true)
        TestSupport.signIn("ann@example.com")
    }

    @After
    fun tearDown() {
        System.clearProperty("stubs.rss.feedUrl")
        feed.shutdown()
        TestSupport.signOut()
    }

    /**
     * Set by start and read by rotate; calling rotate first throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var controller: ActivityController<DashboardActivity>

    private fun start(target: String? = null): DashboardActivity {
        controller = Robolectric.buildActivity(DashboardActivity::class.java,
            DashboardActivity.newIntent(TestSupport.app, target)).setup()
        TestSupport.idle(500)
        return controller.get()
    }

    /** Rotates the last started dashboard: a new activity from its saved state and intent. */
    private fun rotate(): DashboardActivity = controller.recreate().get().also { TestSupport.idle(500) }

    private fun click(activity: DashboardActivity, position: Int): Intent? {
        val grid = activity.findViewById<GridView>(R.id.grid)
        // Builds the row with a null convertView and passes the position as both position and id.
        grid.performItemClick(grid.adapter.getView(position, null, grid), position, position.toLong())
        TestSupport.idle(100)
        // nextStartedActivity takes the intent off the shadow's queue, so each click sees only
        // what started since the last read.
        return shadowOf(activity).nextStartedActivity
    }

    private fun title(activity: DashboardActivity) = activity.findViewById<TextView>(R.id.tv_dashboard_title).text.toString()

    /**
     * Unwraps a chooser intent and returns the data string of the SENDTO mail inside it; a null or
     * non-chooser intent fails the test.
     */
    private fun chosenMail(intent: Intent?): String {
        assertEquals(Intent.ACTION_CHOOSER, intent!!.action)
        val mail = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        return mail.dataString!!
    }

    @Test
    fun noticeDialogThenEachCardOpensItsTarget() {
        val activity = start()
        // The notice is the latest dialog and is not cancelable, so the test closes it only
        // through its positive button.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertFalse(shadowOf(dialog).isCancelable)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.idle()
        assertFalse(dialog.isShowing)

        // Positions 0 to 2 open StorageActivity with the library name as the intent action.
        listOf("Partner Resources", "Sales Materials", "Documentation").forEachIndexed { i, library ->
            val intent = click(activity, i)!!
            assertEquals(StorageActivity::class.java.name, intent.component!!.className)
            assertEquals(library, intent.action)
        }
        // Demo app not installed: its store page.
        assertEquals("market://details?id=com.eagleeye.mobileapp", click(activity, 3)!!.dataString)
        val genius = click(activity, 4)!!
        assertEquals(WebActivity::class.java.name, genius.component!!.className)
        // Reads the token straight from the task's result, which only works if that task has
        // already completed.
        val token = com.google.firebase.iid.FirebaseInstanceId.getInstance().instanceId.result!!.getToken()
        // Position 4 builds the web URL from the token and the signed-in user's address.
        assertEquals("https://assistant.vendor.example/?firebaseToken=$token&username=ann@example.com",
            genius.getStringExtra(LibrarySteps.URL_EXTRA))
        assertEquals(CameraLookupActivity::class.java.name, click(activity, 5)!!.component!!.className)
        assertEquals("mailto:sales@vendor.example?subject=Project Request", chosenMail(click(activity, 6)))
        val university = click(activity, 7)!!
        assertEquals(Intent.ACTION_VIEW, university.action)
        assertEquals("https://university.vendor.example/", university.dataString)
        assertEquals("mailto:app-feedback@vendor.example?subject=App Feedback", chosenMail(click(activity, 8)))

        // Demo app installed: the app itself.
        val demo = ComponentName("com.eagleeye.mobileapp", "com.eagleeye.mobileapp.Main")
        // Registering the activity with a launcher intent filter lets the package manager find a
        // launch intent for that package, so position 3 now opens that component instead of the
        // store page.
        shadowOf(activity.packageManager).addActivityIfNotPresent(demo)
        shadowOf(activity.packageManager).addIntentFilterForActivity(demo,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        assertEquals(demo, click(activity, 3)!!.component)

        // Genius left before its token arrives opens nothing.
        val grid = activity.findViewById<GridView>(R.id.grid)
        // The tap is made and the activity destroyed before any idle, so the token can only arrive
        // after destruction.
        grid.performItemClick(grid.adapter.getView(4, null, grid), 4, 4L)
        controller.pause().stop().destroy()
        TestSupport.idle()
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun footerTabsSwitchScreenAndTitle() {
        val activity = start()
        assertEquals("Home", title(activity))
        val footer = activity.findViewById<BottomNavigationView>(R.id.nav_footer_bar)
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_dashboard_host_fragment) as NavHostFragment
        // The fragment shown in the nav host is its primary navigation fragment.
        fun shown(): Fragment = host.childFragmentManager.primaryNavigationFragment!!
        // Home is last, so the loop also checks coming back to the start screen.
        val tabs = listOf(
            Triple(R.id.rssFragment, "Latest News", RssFragment::class.java),
            Triple(R.id.starredFragment, "Favorites", StarredFragment::class.java),
            Triple(R.id.contactFragment, "Contact", ContactsFragment::class.java),
            Triple(R.id.eventsFragment, "Events", EventsFragment::class.java),
            Triple(R.id.dashboardFragment, "Home", DashboardFragment::class.java))
        for ((id, text, screen) in tabs) {
            footer.selectedItemId = id
            TestSupport.idle(500)
            assertEquals(text, title(activity))
            assertEquals(screen, shown().javaClass)
        }
    }

    @Test
    fun targetScreenExtras() {
        // The target extra picks the first screen; "SCREEN_RSS" opens the news tab and selects its
        // footer item.
        val news = start("SCREEN_RSS")
        assertEquals("Latest News", title(news))
        assertEquals(R.id.rssFragment, news.findViewById<BottomNavigationView>(R.id.nav_footer_bar).selectedItemId)
        // Handled once: rotated after a switch to Contact, it stays on Contact.
        news.findViewById<BottomNavigationView>(R.id.nav_footer_bar).selectedItemId = R.id.contactFragment
        TestSupport.idle(500)
        assertEquals("Contact", title(rotate()))

        val library = start("SCREEN_STORAGE")
        // No tap has been made, so this intent was started by the "SCREEN_STORAGE" target itself,
        // with action "MM", while the dashboard stays on Home.
        val next = shadowOf(library).nextStartedActivity
        assertEquals(StorageActivity::class.java.name, next.component!!.className)
        assertEquals("MM", next.action)
        assertEquals("Home", title(library))
        // Handled once: coming back to Home, by Back or by its tab, opens no library again.
        val footer = library.findViewById<BottomNavigationView>(R.id.nav_footer_bar)
        footer.selectedItemId = R.id.contactFragment
        TestSupport.idle(500)
        library.onBackPressed()
        TestSupport.idle(500)
        assertEquals("Home", title(library))
        assertNull(shadowOf(library).nextStartedActivity)
        // The two selections are made without idling in between; only the final Home state is
        // checked.
        footer.selectedItemId = R.id.rssFragment
        footer.selectedItemId = R.id.dashboardFragment
        TestSupport.idle(500)
        assertEquals("Home", title(library))
        assertNull(shadowOf(library).nextStartedActivity)
        // Rotation rebuilds from saved state and the same intent, and still starts no library.
        val rotated = rotate()
        assertEquals("Home", title(rotated))
        assertNull(shadowOf(rotated).nextStartedActivity)
    }

    @Test
    fun offlineCardShowsSnackbar() {
        val activity = start()
        // The notice dialog is dismissed first, then the network goes offline.
        ShadowDialog.getLatestDialog().dismiss()
        TestSupport.setOnline(false)
        // Offline, the first card starts nothing and shows a snackbar instead.
        assertNull(click(activity, 0))
        assertEquals("No internet connection", LibrarySteps.snackbarText(activity))
    }
}
