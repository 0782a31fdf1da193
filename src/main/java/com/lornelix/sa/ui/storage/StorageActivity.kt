/*
 * Shows a browsable tree of Firebase Storage nodes plus a search over that same tree, with the
 * intent action choosing which tree. onCreate sets the title and analytics event from the action,
 * builds a root FirebaseNode and hands it to StorageViewModel. It also wraps the same node in a
 * FileSearchHelper for SearchViewModel. Each RecyclerView redraws its whole list whenever its view
 * model emits. Back presses go to the view model first and only finish the activity when it
 * declines them.
 */
package com.lornelix.sa.ui.storage

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.lornelix.sa.R
import com.lornelix.sa.data.documents.FirebaseNode
import com.lornelix.sa.data.documents.FirebaseRepository
import com.lornelix.sa.data.documents.StorageViewModel
import com.lornelix.sa.data.search.FileSearchHelper
import com.lornelix.sa.data.search.SearchAdapter
import com.lornelix.sa.data.search.SearchViewModel
import com.lornelix.sa.ui.base.BaseActivity
import com.lornelix.sa.utils.AnalyticsScreen
import com.lornelix.sa.utils.FirebaseNodeComparators
import com.google.firebase.storage.FirebaseStorage
import kotlinx.android.synthetic.main.activity_storage.*

class StorageActivity : BaseActivity() {
    // Assigned in onCreate and read by onBackPressed, so it must be set before any back press is
    // handled.
    lateinit var contentViewModel: StorageViewModel
    lateinit var storageAdapter: StorageContentAdapter
    lateinit var searchAdapter: SearchAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_storage)
        // Null only when the extra is absent; newIntent always puts one, defaulting to an empty
        // string.
        val path = intent.extras?.getString(PATH)

        // There is no else branch, so an unknown action keeps the layout's default title and logs
        // nothing; FAVORITES and EVENTS set a title but log no screen event.
        when (intent.action) {
            MARKETING_MATERIALS -> {
                logScreenEvent(AnalyticsScreen.MARKETING_MATERIALS)
                tv_dashboard_title.text = getString(R.string.MarketingMaterial)
            }
            DOCUMENTATION -> {
                logScreenEvent(AnalyticsScreen.DOCUMENTATION)
                tv_dashboard_title.text = getString(R.string.Documentation)
            }
            PARTNER_RESOURCES -> {
                logScreenEvent(AnalyticsScreen.PARTNER_RESOURCES)
                tv_dashboard_title.text = getString(R.string.PartnerResources)
            }
            SALES_MATERIALS -> {
                logScreenEvent(AnalyticsScreen.SALES_MATERIALS)
                tv_dashboard_title.text = getString(R.string.SalesMaterials)
            }
            FAVORITES -> {
                tv_dashboard_title.text = getString(R.string.Favorites)
            }
            EVENTS -> {
                tv_dashboard_title.text = getString(R.string.Events)
            }
            NOTIFICATION -> setTitleFromPath(path)
        }

        btn_storage_back.setOnClickListener { onBackPressed() }
        et_storage_search.clearFocus()

        /* Firebase Node Tree Viewer */
        contentViewModel = ViewModelProvider(this).get(StorageViewModel::class.java)
        rv_storage_content.layoutManager = LinearLayoutManager(this)
        storageAdapter = StorageContentAdapter(this, contentViewModel, FirebaseNodeComparators.directoriesFirstLexicographicalAscendingComparator)
        rv_storage_content.adapter = storageAdapter

        // Any emission triggers a full notifyDataSetChanged with no diffing; the payload itself is
        // ignored because the adapter reads from the view model.
        contentViewModel.observableListData.observe(this, Observer {
            storageAdapter.notifyDataSetChanged()
        })

        // The four category actions pass their own constant as the tree key, EVENTS and FAVORITES
        // use the PATH extra, and any other action falls back to the full tree.
        val firebaseNode = when (intent.action) {
            MARKETING_MATERIALS -> FirebaseRepository.getInstance().buildSpecificNodeTree(MARKETING_MATERIALS)
            DOCUMENTATION -> FirebaseRepository.getInstance().buildSpecificNodeTree(DOCUMENTATION)
            PARTNER_RESOURCES -> FirebaseRepository.getInstance().buildSpecificNodeTree(PARTNER_RESOURCES)
            SALES_MATERIALS -> FirebaseRepository.getInstance().buildSpecificNodeTree(SALES_MATERIALS)
            EVENTS -> FirebaseRepository.getInstance().buildSpecificNodeTreeEvents(path)
            FAVORITES -> {
                // A null path makes the safe call yield null, which is not equal to true, so it
                // goes to buildSpecificNodeTree(null).
                if (path?.contains("events_test/") == true) {
                    FirebaseRepository.getInstance().buildSpecificNodeTreeStarredEvents(path)
                } else {
                    FirebaseRepository.getInstance().buildSpecificNodeTree(path)
                }
            }
            NOTIFICATION -> buildFirebaseNotificationNode(path)
            else -> FirebaseRepository.getInstance().buildNodeTree()
        }

        contentViewModel.setCurrentNode(firebaseNode)

        /* Firebase Content Search */
        val searchViewModel = ViewModelProvider(this).get(SearchViewModel::class.java)
        // The search scope is the root node built above, not whichever subfolder the browser is
        // showing later.
        searchViewModel.setFileSearchHelper(FileSearchHelper(firebaseNode))
        rv_storage_search.layoutManager = LinearLayoutManager(this)
        searchAdapter = SearchAdapter(this, searchViewModel)
        rv_storage_search.adapter = searchAdapter

        et_storage_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {}
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                val search = charSequence.toString()
                // Queries of zero or one character clear results and hide both the list and the
                // empty label; for example "a" clears, while "ab" searches.
                if (TextUtils.isEmpty(search) || search.length <= 1) {
                    searchViewModel.clearSearch()
                    rv_storage_search.visibility = View.INVISIBLE
                    tv_storage_no_items_found.visibility = View.INVISIBLE
                } else {
                    searchAdapter.onSearch(search)
                }
            }
        })

        // Every emission shows the result list, and an empty result also shows the "no items
        // found" label.
        searchViewModel.observeSearchResult(this, Observer {
            rv_storage_search.visibility = View.VISIBLE
            if (it.isNotEmpty()) {
                tv_storage_no_items_found.visibility = View.INVISIBLE
            } else {
                tv_storage_no_items_found.visibility = View.VISIBLE
            }
            searchAdapter.notifyDataSetChanged()
        })

        sponsors_image.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://sponsor.example/")))
        }
    }

    // A null path leaves the title untouched; a path without the marketing segment gets a blank
    // title.
    private fun setTitleFromPath(path: String?) {
        path?.let {
            tv_dashboard_title.text = if (isInMarketingMaterials(it)) {
                getString(R.string.MarketingMaterial)
            } else {
                ""
            }
        }
    }

    private fun isInMarketingMaterials(path: String): Boolean {
        // For example "docs/MM/a.pdf" contains "/MM" and matches, but "MM/a.pdf" does not because
        // no slash precedes the constant.
        return path.contains("/$MARKETING_MATERIALS")
    }

    private fun buildFirebaseNotificationNode(path: String?): FirebaseNode {
        if (path != null) {
            // The notification path is resolved as a child of the bucket root rather than through
            // FirebaseRepository's tree builders.
            val bucketReference = FirebaseStorage.getInstance().getReferenceFromUrl("gs://storage-bucket.example")
            val storageReference = bucketReference.child(path)
            return FirebaseNode(storageReference, true, null)
        }
        // Without a path, the full node tree is used.
        return FirebaseRepository.getInstance().buildNodeTree()
    }

    override fun onBackPressed() {
        // The view model returns true when it handled the press itself; only otherwise does the
        // activity's default back behaviour run.
        if (contentViewModel.onBackPressed()) {
            return
        }
        super.onBackPressed()
    }

    companion object {
        const val TAG = "StorageActivity"
        const val MARKETING_MATERIALS = "MM"
        const val DOCUMENTATION = "Documentation"
        const val SALES_MATERIALS = "Sales Materials"
        const val PARTNER_RESOURCES = "Partner Resources"
        const val EVENTS = "Events"
        const val FAVORITES = "Favorites"
        const val NOTIFICATION = "Notification"

        const val PATH = "PATH"

        /**
         * The type becomes the intent action that onCreate switches on; because path defaults to
         * "", a FAVORITES intent without a path reaches buildSpecificNodeTree("") rather than
         * null.
         */
        fun newIntent(context: Context?, type: String, path: String = ""): Intent {
            val intent = Intent(context, StorageActivity::class.java).setAction(type)
            intent.putExtra(PATH, path)
            return intent
        }
    }
}
