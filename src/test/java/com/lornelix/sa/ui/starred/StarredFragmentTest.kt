/*
 * Covers the starred tab of the dashboard and opening starred folders in StorageActivity. Starred
 * entries are absolute storage paths saved through PrefsProvider before the dashboard is built,
 * and each row shows only the last path segment. A folder row opens StorageActivity with the
 * "Favorites" action and a path relative to its library. A file row opens WebActivity with the
 * file URI of the local copy under "stubs/storage". Unstarring removes both the row and the saved
 * path immediately.
 */
package com.lornelix.sa.ui.starred

import android.view.View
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
import com.lornelix.sa.utils.PrefsProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StarredFragmentTest {

    /**
     * One folder and one file from the same library, whose rows are found by their last segments,
     * "Pricing" and "Sales Deck.pptx".
     */
    private val folder = "/product_library/EN/Sales Materials/Pricing"
    private val file = "/product_library/EN/Sales Materials/Sales Deck.pptx"

    @Test
    fun listsStarredOpensThemAndUnstarringDropsRows() {
        TestSupport.setOnline(true)
        // Both paths are saved before the activity exists, so the fragment's first load includes
        // them.
        PrefsProvider(TestSupport.app).apply { addStarredDocument(folder); addStarredDocument(file) }
        val activity = Robolectric.buildActivity(DashboardActivity::class.java,
            DashboardActivity.newIntent(TestSupport.app)).setup().get()
        activity.findViewById<BottomNavigationView>(R.id.nav_footer_bar).selectedItemId = R.id.starredFragment
        TestSupport.idle(500)
        val list = activity.findViewById<RecyclerView>(R.id.rv_starred_content)
        val empty = activity.findViewById<View>(R.id.cl_empty)
        assertEquals(setOf("Pricing", "Sales Deck.pptx"), names(list).toSet())
        assertEquals(View.GONE, empty.visibility)
        // The shadow records the resource id the drawable came from, which shows that folder rows
        // get the folder icon.
        assertEquals(R.drawable.ic_folder, shadowOf(row(list, "Pricing")
            .findViewById<android.widget.ImageView>(R.id.iv_storage_item_icon).drawable).createdFromResId)

        row(list, "Pricing").performClick()
        val library = shadowOf(activity).nextStartedActivity
        assertEquals(StorageActivity::class.java.name, library.component!!.className)
        assertEquals("Favorites", library.action)
        // The path drops the leading "/product_library/EN/", so "/product_library/EN/Sales
        // Materials/Pricing" becomes "Sales Materials/Pricing".
        assertEquals("Sales Materials/Pricing", library.getStringExtra(StorageActivity.PATH))
        val opened = Robolectric.buildActivity(StorageActivity::class.java, library).setup().get()
        TestSupport.idle()
        assertEquals(listOf("Price List.docx"), names(opened.findViewById(R.id.rv_storage_content)))

        row(list, "Sales Deck.pptx").performClick()
        TestSupport.idle()
        val viewer = shadowOf(activity).nextStartedActivity
        assertEquals(WebActivity::class.java.name, viewer.component!!.className)
        // The viewer URL is the file URI of the same absolute path under the local "stubs/storage"
        // tree, resolved against the working directory.
        assertEquals(File("stubs/storage$file").absoluteFile.toURI().toString(), viewer.getStringExtra(LibrarySteps.URL_EXTRA))

        row(list, "Sales Deck.pptx").findViewById<View>(R.id.iv_favorite).performClick()
        // Unstarring the file drops its row at once and leaves only the folder path saved.
        assertEquals(listOf("Pricing"), names(list))
        assertEquals(setOf(folder), PrefsProvider(activity).getStarredDocuments())
        row(list, "Pricing").findViewById<View>(R.id.iv_favorite).performClick()
        assertEquals(emptyList<String>(), names(list))
        // With no starred rows left, the empty view becomes visible.
        assertEquals(View.VISIBLE, empty.visibility)
    }

    @Test
    fun starredFoldersOpenTheirOwnContents() {
        TestSupport.idle()
        // The paths come from two different roots, and one folder name contains a space and
        // digits. fromPath and getRelativePath turn each into the path StorageActivity takes. The
        // first listed name containing a dot is taken as the expected file.
        for ((path, file) in listOf(
            "/product_library/EN/MM/Product Feature Sheet" to "Feature Sheet.pdf",
            "/events_test/SUMMIT 2023" to "Agenda.pdf"
        )) {
            val intent = StorageActivity.newIntent(TestSupport.app, "Favorites", StarredItem.fromPath(path).getRelativePath())
            val library = Robolectric.buildActivity(StorageActivity::class.java, intent).setup().get()
            TestSupport.idle()
            assertEquals(file, names(library.findViewById(R.id.rv_storage_content)).first { it.contains('.') })
        }
    }
}
