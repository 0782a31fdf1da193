/*
 * Exercises StorageActivity, its search list, and the node tree and view models behind them.
 * Before each test, LibrarySteps.reloadRepository builds a new repository from the storage root.
 * The open helper builds the activity for a library name and an optional path. Rows are read
 * through LibrarySteps, which lays out either the folder listing or the search results. The tests
 * cover ordering, titles and icons, folder navigation and back, starring, opening a document,
 * search matching and highlighting, name unescaping in FirebaseNode, and StorageViewModel keeping
 * its current folder when an older listing arrives late.
 */
package com.lornelix.sa.ui.storage

import android.text.Spanned
import android.text.style.TextAppearanceSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.storage.FirebaseStorage
import com.lornelix.sa.R
import com.lornelix.sa.TestSupport
import com.lornelix.sa.data.documents.FirebaseNode
import com.lornelix.sa.data.documents.FirebaseRepository
import com.lornelix.sa.data.documents.StorageViewModel
import com.lornelix.sa.data.search.SearchAdapter
import com.lornelix.sa.data.search.SearchViewModel
import com.lornelix.sa.ui.storage.LibrarySteps.names
import com.lornelix.sa.ui.storage.LibrarySteps.row
import com.lornelix.sa.ui.storage.LibrarySteps.rows
import com.lornelix.sa.ui.starred.StarredItem
import com.lornelix.sa.ui.web.WebActivity
import com.lornelix.sa.utils.PrefsProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StorageActivityTest {

    @Before
    fun setUp() {
        TestSupport.setOnline(true)
        // Resets the repository singleton and reloads the tree, so each test starts from the same
        // listing.
        LibrarySteps.reloadRepository()
    }

    /**
     * An empty path opens the library root. Idling lets the listing reach the adapter before rows
     * are read.
     */
    private fun open(library: String, path: String = ""): StorageActivity {
        val activity = Robolectric.buildActivity(StorageActivity::class.java,
            StorageActivity.newIntent(TestSupport.app, library, path)).setup().get()
        TestSupport.idle(100)
        return activity
    }

    private fun content(activity: StorageActivity) = activity.findViewById<RecyclerView>(R.id.rv_storage_content)
    private fun results(activity: StorageActivity) = activity.findViewById<RecyclerView>(R.id.rv_storage_search)
    private fun title(activity: StorageActivity) = activity.findViewById<TextView>(R.id.tv_dashboard_title).text.toString()
    /**
     * Returns the resource id the row's icon drawable was created from, as recorded by the
     * Robolectric shadow.
     */
    private fun icon(row: View, id: Int = R.id.iv_storage_item_icon) =
        shadowOf(row.findViewById<ImageView>(id).drawable).createdFromResId

    @Test
    fun eachLibraryListsItsTreeFoldersFirstWithIcons() {
        // In each list, folders come first, then files in name order; for example "Competitive
        // Overview.ppt" comes before "Sales Deck.pptx".
        val expected = mapOf(
            "Partner Resources" to listOf("Logos", "Partner Program Guide.pdf"),
            "Sales Materials" to listOf("Pricing", "Competitive Overview.ppt", "Sales Deck.pptx"),
            "Documentation" to listOf("Manuals", "Installation Guide.pdf", "Release Notes.doc"),
            "MM" to listOf("Product Feature Sheet", "Product Brochure.pdf", "Product Video.mp4"))
        for ((library, rowNames) in expected) {
            val activity = open(library)
            assertEquals(rowNames, names(content(activity)))
            // The "MM" library is skipped here because its title differs from its name; it is
            // checked below as "Marketing Material".
            if (library != "MM") assertEquals(library, title(activity))
        }
        val mm = open("MM")
        assertEquals("Marketing Material", title(mm))
        // Icons follow the type: a folder, a .pdf and a .mp4 map to the folder, PDF and video
        // icons.
        assertEquals(listOf(R.drawable.ic_folder, R.drawable.ic_pdf, R.drawable.ic_video),
            rows(content(mm)).map { icon(it) })
        // Both .ppt and .pptx map to the chart icon.
        assertEquals(listOf(R.drawable.ic_folder, R.drawable.ic_chart, R.drawable.ic_chart),
            rows(content(open("Sales Materials"))).map { icon(it) })
        assertEquals(R.drawable.ic_doc, icon(row(content(open("Documentation")), "Release Notes.doc")))

        // Events takes a path that starts at the "events_test" root, and this folder holds only
        // files.
        assertEquals(listOf("Agenda.pdf", "Keynote.pptx"), names(content(open("Events", "events_test/SUMMIT 2023"))))
        // A Favorites path is relative to the library ("Sales Materials/Pricing"), and the title
        // stays "Favorites".
        val favorite = open("Favorites", "Sales Materials/Pricing")
        assertEquals("Favorites", title(favorite))
        assertEquals(listOf("Price List.docx"), names(content(favorite)))
        // A Notification path starts at "product_library/EN/", and the title comes from the
        // library in the path, here "Marketing Material" for MM.
        val notified = open("Notification", "product_library/EN/MM/Product Feature Sheet")
        assertEquals("Marketing Material", title(notified))
        assertEquals(listOf("Feature Sheet.pdf"), names(content(notified)))
        // A subfolder of a notified folder lists its own files.
        val notifiedSales = open("Notification", "product_library/EN/Sales Materials")
        // Tapping a subfolder in a notified view navigates in place, so the same list then shows
        // that subfolder's file.
        row(content(notifiedSales), "Pricing").performClick()
        TestSupport.idle(100)
        assertEquals(listOf("Price List.docx"), names(content(notifiedSales)))
    }

    @Test
    fun intoAndOutOfFolders() {
        val activity = open("Documentation")
        // A folder tap replaces the list with the folder's children in the same activity, with no
        // new activity started.
        row(content(activity), "Manuals").performClick()
        assertEquals(listOf("Admin Manual.docx"), names(content(activity)))
        // The first back tap returns to the library root, and the activity stays open.
        activity.findViewById<View>(R.id.btn_storage_back).performClick()
        assertEquals(listOf("Manuals", "Installation Guide.pdf", "Release Notes.doc"), names(content(activity)))
        assertFalse(activity.isFinishing)
        // Back at the library root finishes the activity.
        activity.findViewById<View>(R.id.btn_storage_back).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun starAndUnstar() {
        val activity = open("Sales Materials")
        val path = "/product_library/EN/Sales Materials/Sales Deck.pptx"
        val star = row(content(activity), "Sales Deck.pptx").findViewById<ImageView>(R.id.iv_favorite)
        assertEquals(View.VISIBLE, star.visibility)
        assertEquals(R.drawable.ic_star_outline, shadowOf(star.drawable).createdFromResId)
        // Each tap toggles the absolute path in the saved stars and switches the icon between
        // outline and filled.
        star.performClick()
        assertTrue(PrefsProvider(activity).existsStarredDocument(path))
        assertEquals(R.drawable.ic_star, shadowOf(star.drawable).createdFromResId)
        star.performClick()
        assertFalse(PrefsProvider(activity).existsStarredDocument(path))
        assertEquals(R.drawable.ic_star_outline, shadowOf(star.drawable).createdFromResId)
    }

    @Test
    fun openDocumentStartsViewerWithDownloadUrl() {
        val activity = open("Partner Resources")
        row(content(activity), "Partner Program Guide.pdf").performClick()
        // The toast appears at once on tap. Idling then lets the URL lookup finish before the
        // viewer is started.
        assertEquals("Opening file...", ShadowToast.getTextOfLatestToast())
        TestSupport.idle()
        val viewer = shadowOf(activity).nextStartedActivity
        assertEquals(WebActivity::class.java.name, viewer.component!!.className)
        val file = File("stubs/storage/product_library/EN/Partner Resources/Partner Program Guide.pdf").absoluteFile
        assertEquals(file.toURI().toString(), viewer.getStringExtra(LibrarySteps.URL_EXTRA))
        // Each Robolectric test gets a fresh app with empty preferences, so one opened document
        // gives a view count of 1.
        assertEquals(1, PrefsProvider(activity).getDocumentsViews())
    }

    @Test
    fun searchMatchesCaseAsideHighlightsAndListsFolderChildren() {
        val activity = open("Partner Resources")
        val search = activity.findViewById<EditText>(R.id.et_storage_search)
        val noItems = activity.findViewById<View>(R.id.tv_storage_no_items_found)

        // "GUI" matches "Guidelines" and "Guide" regardless of case.
        search.setText("GUI")
        TestSupport.idle()
        assertEquals(View.VISIBLE, results(activity).visibility)
        val found = rows(results(activity)).associateBy { LibrarySteps.name(it).toString() }
        assertEquals(setOf("Brand Guidelines.pdf", "Partner Program Guide.pdf"), found.keys)
        val text = LibrarySteps.name(found.getValue("Brand Guidelines.pdf")) as Spanned
        val span = text.getSpans(0, text.length, TextAppearanceSpan::class.java).single()
        // "Brand " is 6 characters long, so the highlight covers characters 6 to 9, the three
        // matched letters.
        assertEquals(6, text.getSpanStart(span))
        assertEquals(9, text.getSpanEnd(span))
        assertEquals(View.INVISIBLE, noItems.visibility)

        search.setText("zzz")
        TestSupport.idle()
        assertEquals(View.VISIBLE, noItems.visibility)
        assertEquals(0, rows(results(activity)).size)

        // A one-letter query hides both the results list and the no-items text.
        search.setText("g")
        TestSupport.idle()
        assertEquals(View.INVISIBLE, results(activity).visibility)
        assertEquals(View.INVISIBLE, noItems.visibility)

        // The folder "Logos" and the file "Logo Pack.zip" both match "logo".
        search.setText("logo")
        TestSupport.idle()
        assertEquals(setOf("Logos", "Logo Pack.zip"), names(results(activity)).toSet())
        row(results(activity), "Logos").performClick()
        TestSupport.idle()
        // Tapping a folder result replaces the results with that folder's children, which shows
        // that "Logo Pack.zip" sits inside "Logos".
        assertEquals(setOf("Brand Guidelines.pdf", "Logo Pack.zip"), names(results(activity)).toSet())

        // Rows bound with no keyword still show their names.
        val plain = SearchViewModel().apply { setCurrentNode(listOf(FirebaseNode.getNode("Partner Resources/Logos"))) }
        // Position 0 is bound with view type 0 on a model that has no keyword set.
        val adapter = SearchAdapter(activity, plain)
        val holder = adapter.createViewHolder(results(activity), 0).also { adapter.bindViewHolder(it, 0) }
        assertEquals("Logos", LibrarySteps.name(holder.itemView).toString())
    }

    @Test
    fun treeKeepsEscapedNamesAndTheCurrentFolder() {
        val root = FirebaseNode.getNode("Sales Materials")
        // addChild splits each path on "/" and creates the intermediate folders. The two "Q1+Q2"
        // paths therefore share one folder node.
        listOf("Q1+Q2/a.pdf", "Q1+Q2/b.pdf", "Q%203/c.pdf", "50%.pdf").forEach { root.addChild(it) }
        val byName = root.descendants.values.associateBy { it.printName }
        // Printed names are decoded: "Q1+Q2" becomes "Q1 Q2" and "Q%203" becomes "Q 3". "50%.pdf",
        // whose "%" starts no escape, stays as it is.
        assertEquals(setOf("Q1 Q2", "Q 3", "50%.pdf"), byName.keys)
        assertEquals(setOf("a.pdf", "b.pdf"), byName.getValue("Q1 Q2").descendants.values.map { it.printName }.toSet())
        assertEquals(listOf("c.pdf"), byName.getValue("Q 3").descendants.values.map { it.printName })
        // StarredItem keeps a lone percent sign in its printed name in the same way.
        assertEquals("50%.pdf", StarredItem.fromPath("/product_library/EN/MM/50%.pdf").printName)

        // A listing that arrives after the user moved on leaves the current folder's list.
        val model = StorageViewModel()
        // A node for the MM folder is set as current first and replaced by the Documentation tree
        // before idling. Once pending work runs, the data list must still hold Documentation's
        // children and nothing from the MM listing.
        val pending = FirebaseNode(FirebaseStorage.getInstance().getReferenceFromUrl("gs://b").child("product_library/EN/MM"), true, null)
        model.setCurrentNode(pending)
        val documentation = FirebaseRepository.getInstance().buildSpecificNodeTree("Documentation")
        model.setCurrentNode(documentation)
        TestSupport.idle()
        assertEquals(documentation.descendants.values.toSet(), model.dataList!!.toSet())
    }
}
