/*
 * Shows a list of camera specs and a search over it. onCreate binds two ViewModel and adapter
 * pairs to their RecyclerViews and wires a text watcher. It then downloads the JSON behind the
 * first node of the Firebase repository's node tree into a temp file and parses it with Gson into
 * CameraSpec objects. The same parsed list is handed to both view models, and their observers
 * refresh the adapters. The progress bar is shown once the download URL resolves and is hidden on
 * success, on either download failure, or when the tree has no nodes.
 */
package com.lornelix.sa.ui.lookup

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lornelix.sa.R
import com.lornelix.sa.data.cameras.CameraSpec
import com.lornelix.sa.data.cameras.CamerasLookupViewModel
import com.lornelix.sa.data.cameras.CamerasSearchViewModel
import com.lornelix.sa.data.documents.FirebaseNode
import com.lornelix.sa.data.documents.FirebaseRepository
import com.lornelix.sa.ui.base.BaseActivity
import com.lornelix.sa.utils.AnalyticsScreen
import com.google.firebase.storage.FirebaseStorage
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.IOException

class CameraLookupActivity : BaseActivity() {
    /**
     * All four lateinit fields are assigned in onCreate before any listener or observer that reads
     * them can run.
     */
    lateinit var camerasLookupViewModel: CamerasLookupViewModel
    lateinit var camerasAdapter: CamerasContentAdapter

    lateinit var camerasSearchViewModel: CamerasSearchViewModel
    lateinit var camerasSearchAdapter: CamerasSearchAdapter

    companion object {
        /**
         * Plain explicit intent with no extras, since the screen loads its data itself.
         */
        fun newIntent(context: Context): Intent {
            return Intent(context, CameraLookupActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera_lookup)
        logScreenEvent(AnalyticsScreen.CAMERA_LOOKUP)

        camerasLookupViewModel = ViewModelProvider(this)[CamerasLookupViewModel::class.java]
        findViewById<RecyclerView>(R.id.rv_lookup_content).layoutManager = LinearLayoutManager(this)
        camerasAdapter = CamerasContentAdapter(this, camerasLookupViewModel)
        findViewById<RecyclerView>(R.id.rv_lookup_content).adapter = camerasAdapter
        // Any change to the list data redraws the whole adapter rather than single items.
        camerasLookupViewModel.observableListData.observe(this) {
            camerasAdapter.notifyDataSetChanged()
        }

        // Only the first entry of the tree's descendants is fetched, so the map's iteration order
        // decides which file loads. With no entries nothing is downloaded and the bar is hidden at
        // once.
        val jsonNodeTree = FirebaseRepository.getInstance().buildJSONNodeTree()
        if (jsonNodeTree.descendants.entries.toList().isNotEmpty()) {
            downloadJSON(jsonNodeTree.descendants.entries.toList()[0])
        } else {
            hideProgress()
        }

        findViewById<ImageView>(R.id.btn_storage_back).setOnClickListener {
            onBackPressed()
        }

        camerasSearchViewModel = ViewModelProvider(this)[CamerasSearchViewModel::class.java]
        findViewById<RecyclerView>(R.id.rv_cameras_search).layoutManager = LinearLayoutManager(this)
        camerasSearchAdapter = CamerasSearchAdapter(this, camerasSearchViewModel)
        findViewById<RecyclerView>(R.id.rv_cameras_search).adapter = camerasSearchAdapter

        findViewById<EditText>(R.id.et_camera_search).addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                val searchString = charSequence.toString()
                // Do search only if at least 2 characters are entered
                if (TextUtils.isEmpty(searchString) || searchString.length <= 1) {
                    // Clearing hides both the results list and the empty label, so old results
                    // don't linger. For example "a" clears the search, while "ab" goes to
                    // onSearch.
                    camerasSearchViewModel.clearSearch()
                    findViewById<RecyclerView>(R.id.rv_cameras_search).visibility = View.INVISIBLE
                    findViewById<TextView>(R.id.tv_lookup_no_items_found).visibility = View.INVISIBLE
                } else {
                    // Results arrive through the search observer registered below, not from this
                    // call.
                    camerasSearchAdapter.onSearch(searchString)
                }
            }

            override fun afterTextChanged(editable: Editable) {
            }
        })

        // Every result, even an empty one, makes the results list visible. The no-items label
        // shows only when the result has zero entries.
        camerasSearchViewModel.observeSearchResult(this, Observer {
            findViewById<RecyclerView>(R.id.rv_cameras_search).visibility = View.VISIBLE
            if (it.size > 0) {
                findViewById<TextView>(R.id.tv_lookup_no_items_found).visibility = View.INVISIBLE
            } else {
                findViewById<TextView>(R.id.tv_lookup_no_items_found).visibility = View.VISIBLE
            }

            camerasSearchAdapter.notifyDataSetChanged()
        })
    }

    /**
     * Returns the whole file as text, or logs the stack trace and returns null on IOException.
     */
    private fun getJsonDataFromFile(file: File): String? {
        return try {
            file.bufferedReader().use {
                it.readText()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Works in two steps. It first resolves the reference's download URL, then gets a storage
     * reference from that URL and downloads it to a temp file.
     */
    private fun downloadJSON(node: MutableMap.MutableEntry<String, FirebaseNode>) {
        val ref = node.value.reference
        ref.downloadUrl.addOnSuccessListener { uri ->
            showProgress()
            val storage = FirebaseStorage.getInstance()
            val storageRef = storage.getReferenceFromUrl(uri.toString())
            // The temp file is deleted after it is read and also when the download fails.
            val file = File.createTempFile("cameras_", ".json")
            storageRef.getFile(file)
                .addOnSuccessListener {
                    val jsonString = getJsonDataFromFile(file)
                    file.delete()
                    val gson = Gson()
                    // The anonymous TypeToken subclass keeps the full List<CameraSpec> type, which
                    // type erasure would drop from a plain class literal.
                    val type = object : TypeToken<List<CameraSpec>>() {}.type
                    val cameraList: List<CameraSpec> = gson.fromJson<List<CameraSpec>>(jsonString, type)
                    // Both view models receive the same list instance.
                    camerasLookupViewModel.setCameras(cameraList)
                    camerasSearchViewModel.setCameras(cameraList)
                    hideProgress()
                }
                .addOnFailureListener {
                    file.delete()
                    hideProgress()
                }
        }.addOnFailureListener {
            hideProgress()
        }
    }

    private fun showProgress() {
        findViewById<ProgressBar>(R.id.pb_loading).visibility = View.VISIBLE
    }

    private fun hideProgress() {
        // GONE removes the bar from layout, while the search views use INVISIBLE and keep their
        // space.
        findViewById<ProgressBar>(R.id.pb_loading).visibility = View.GONE
    }
}
