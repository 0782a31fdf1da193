/*
 * Checks the events tab against a storage tree built in a temporary folder. A system property
 * points the repository at that folder, and reloadRepository makes it list it, so the property
 * must be set before the reload. tearDown clears the property and reloads again, so the shared
 * repository goes back to its sample data. Folder rows open StorageActivity with the folder's
 * path, and file rows open WebActivity with the file's URI.
 */
package com.lornelix.sa.ui.events

import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lornelix.sa.R
import com.lornelix.sa.TestSupport
import com.lornelix.sa.ui.dashboard.DashboardActivity
import com.lornelix.sa.ui.storage.LibrarySteps
import com.lornelix.sa.ui.storage.LibrarySteps.names
import com.lornelix.sa.ui.storage.LibrarySteps.row
import com.lornelix.sa.ui.storage.StorageActivity
import com.lornelix.sa.ui.web.WebActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class EventsFragmentTest {

    @get:Rule
    val root = TemporaryFolder()

    @After
    fun tearDown() {
        System.clearProperty("stubs.storage.root")
        // The repository singleton outlives the test: leave it holding the sample data.
        LibrarySteps.reloadRepository()
    }

    @Test
    fun listsEventFoldersAndFilesAndOpensThem() {
        // Builds events_test holding a Summit folder (with a Day 1 subfolder holding a talk, plus
        // Agenda.pdf) and a Schedule.pdf file.
        File(root.root, "events_test/Summit/Day 1").mkdirs()
        File(root.root, "events_test/Summit/Agenda.pdf").writeText("agenda")
        File(root.root, "events_test/Summit/Day 1/Talk.mp4").writeText("talk")
        val schedule = File(root.root, "events_test/Schedule.pdf").apply { writeText("schedule") }
        System.setProperty("stubs.storage.root", root.root.path)
        LibrarySteps.reloadRepository()
        TestSupport.setOnline(true)

        val activity = Robolectric.buildActivity(DashboardActivity::class.java,
            DashboardActivity.newIntent(TestSupport.app)).setup().get()
        activity.findViewById<BottomNavigationView>(R.id.nav_footer_bar).selectedItemId = R.id.eventsFragment
        TestSupport.idle(500)
        val list = activity.findViewById<RecyclerView>(R.id.rv_events_content)
        // Compared as a set, so row order isn't checked here.
        assertEquals(setOf("Summit", "Schedule.pdf"), names(list).toSet())

        row(list, "Summit").performClick()
        val library = shadowOf(activity).nextStartedActivity
        assertEquals(StorageActivity::class.java.name, library.component!!.className)
        assertEquals("Events", library.action)
        // The path is relative to the storage root, not an absolute file path.
        assertEquals("events_test/Summit", library.getStringExtra(StorageActivity.PATH))
        val storage = Robolectric.buildActivity(StorageActivity::class.java, library).setup().get()
        // Here the order is checked: the folder comes before the file.
        assertEquals(listOf("Day 1", "Agenda.pdf"), names(storage.findViewById(R.id.rv_storage_content)))

        row(list, "Schedule.pdf").performClick()
        TestSupport.idle()
        val viewer = shadowOf(activity).nextStartedActivity
        assertEquals(WebActivity::class.java.name, viewer.component!!.className)
        // The viewer gets the file's URI string as made by java.io.File.toURI.
        assertEquals(schedule.toURI().toString(), viewer.getStringExtra(LibrarySteps.URL_EXTRA))
    }
}
