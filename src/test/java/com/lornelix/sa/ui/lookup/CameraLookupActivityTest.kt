/*
 * Tests CameraLookupActivity against the sample storage listing. open clears the
 * FirebaseRepository singleton by reflection, loads the directories again as the app does at start
 * and idles, then builds the activity, so every test sees a fresh listing. rows lays a list out at
 * a fixed 1080 by 1920 size so the RecyclerView creates its child views, then reads brand and
 * model from each one. Taps on list rows start CameraLookupInfoActivity for the chosen camera.
 */
package com.lornelix.sa.ui.lookup

import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lornelix.sa.R
import com.lornelix.sa.TestSupport
import com.lornelix.sa.data.documents.FirebaseRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CameraLookupActivityTest {

    private lateinit var activity: CameraLookupActivity

    @Before
    fun open() {
        // A fresh listing of the sample storage, as the app class makes at start.
        FirebaseRepository::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        FirebaseRepository.getInstance().getFirebaseDirectories(TestSupport.app)
        TestSupport.idle()
        activity = Robolectric.buildActivity(CameraLookupActivity::class.java, CameraLookupActivity.newIntent(TestSupport.app))
            .setup().get()
        TestSupport.idle()
    }

    private fun rows(id: Int): List<String> {
        val list = activity.findViewById<RecyclerView>(id)
        // Without an exact measure and layout the RecyclerView has no children; only rows that fit
        // in 1920 pixels are counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map {
            val row = list.getChildAt(it)
            // Each row reads as brand, one space, then model.
            row.findViewById<TextView>(R.id.tv_camera_item_brand_name).text.toString() + " " +
                row.findViewById<TextView>(R.id.tv_camera_item_model).text
        }
    }

    private fun visibility(id: Int) = activity.findViewById<View>(id).visibility

    @Test
    fun listsTheCamerasAndATapShowsTheDetails() {
        assertEquals(listOf("Acme DC-100", "Acme BX-220", "Northcam PTZ-8"), rows(R.id.rv_lookup_content))
        assertEquals(View.GONE, visibility(R.id.pb_loading))

        activity.findViewById<RecyclerView>(R.id.rv_lookup_content).getChildAt(0).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        // The info screen is built from the very intent the tap started.
        val info = Robolectric.buildActivity(CameraLookupInfoActivity::class.java, intent).setup().get()
        fun text(id: Int) = info.findViewById<TextView>(id)
        assertEquals("Acme", text(R.id.tv_camera_lookup_info_name).text.toString())
        assertEquals("1920x1080", text(R.id.tv_camera_lookup_info_video_resolution).text.toString())
        // The test expects empty known issues and notes to hide both the value and its header.
        for (id in listOf(R.id.tv_camera_lookup_info_known_issues, R.id.tv_camera_lookup_info_known_issues_header,
                R.id.tv_camera_lookup_info_notes, R.id.tv_camera_lookup_info_notes_header)) {
            assertEquals(View.GONE, text(id).visibility)
        }
        val link = text(R.id.tv_camera_lookup_info_support_url)
        assertEquals(View.VISIBLE, link.visibility)
        assertEquals("Acme DC-100 support", link.text.toString())
        assertTrue(link.movementMethod is LinkMovementMethod)
        // Exactly one URLSpan is expected, and its URL differs from the link text shown.
        val span = (link.text as Spanned).getSpans(0, link.length(), URLSpan::class.java).single()
        assertEquals("https://support.example.com/acme/dc-100", span.url)
    }

    @Test
    fun twoOrMoreLettersSearchMakeAndModel() {
        val search = activity.findViewById<EditText>(R.id.et_camera_search)
        // Mixed-case "aC" matches both cameras of the first brand, so matching ignores case and
        // covers the make as well as the model.
        search.setText("aC")
        assertEquals(listOf("Acme DC-100", "Acme BX-220"), rows(R.id.rv_cameras_search))
        assertEquals(View.VISIBLE, visibility(R.id.rv_cameras_search))
        assertEquals(View.INVISIBLE, visibility(R.id.tv_lookup_no_items_found))
        search.setText("ptz")
        assertEquals(listOf("Northcam PTZ-8"), rows(R.id.rv_cameras_search))
        // No match gives an empty list and shows the no-items label.
        search.setText("zz")
        assertEquals(emptyList<String>(), rows(R.id.rv_cameras_search))
        assertEquals(View.VISIBLE, visibility(R.id.tv_lookup_no_items_found))
        // A single letter hides both views with INVISIBLE rather than GONE.
        search.setText("a")
        assertEquals(View.INVISIBLE, visibility(R.id.rv_cameras_search))
        assertEquals(View.INVISIBLE, visibility(R.id.tv_lookup_no_items_found))

        search.setText("ptz")
        // Called only to lay out the search results, so that child 0 exists to tap.
        rows(R.id.rv_cameras_search)
        activity.findViewById<RecyclerView>(R.id.rv_cameras_search).getChildAt(0).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(CameraLookupInfoActivity::class.java.name, intent.component!!.className)
        // The model is read by its full extra key string.
        assertEquals("PTZ-8", intent.getStringExtra("com.lornelix.sa.ui.web.extra.EXTRA_MODEL"))
    }
}
