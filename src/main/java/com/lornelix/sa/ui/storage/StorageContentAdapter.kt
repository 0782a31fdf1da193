/*
 * Lists storage nodes from a StorageViewModel in a RecyclerView, giving each row a name, a type
 * icon and a starred marker. The adapter reads the view model's dataList on every bind and count,
 * and sorts it with the optional comparator so that positions follow the sorted order. Tapping a
 * row first checks connectivity, then either makes a folder the view model's current node or opens
 * a file. Opening a file looks up its download URL asynchronously, passes the result to
 * WebActivity and records the open in preferences once the lookup finishes.
 */
package com.lornelix.sa.ui.storage

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.lornelix.sa.R
import com.lornelix.sa.data.documents.FirebaseNode
import com.lornelix.sa.data.documents.StorageViewModel
import com.lornelix.sa.ui.starred.StarredAdapter
import com.lornelix.sa.ui.web.WebActivity
import com.lornelix.sa.utils.AnalyticsScreen
import com.lornelix.sa.utils.PrefsProvider
import com.lornelix.sa.utils.isConnected
import com.lornelix.sa.utils.showNoInternetSnackbar
import java.util.Comparator
import java.util.Locale

class StorageContentAdapter(
    private val context: Context,
    private val storageViewModel: StorageViewModel,
    private val comparator: Comparator<FirebaseNode>? = null
) : RecyclerView.Adapter<StorageContentAdapter.StorageItemView>() {

    companion object {
        const val TAG = "StorageContentAdapter"

        val EXT_CHART = arrayOf("ppt", "pptx")
        val EXT_DOC = arrayOf("doc", "docx")
        val EXT_PDF = arrayOf("pdf")
        val EXT_VIDEO = arrayOf("mp4")

        /**
         * Folders always get the folder icon whatever their extension. Files get an icon by exact
         * lowercase match against the arrays above, and any extension that matches none of them,
         * including doc and docx, falls back to ic_doc; for example isDir false with "pptx" gives
         * ic_chart.
         */
        fun getIconResource(isDir: Boolean, extension: String): Int {
            var iconResource = R.drawable.ic_doc

            if (isDir) {
                iconResource = R.drawable.ic_folder
            } else {
                if (EXT_CHART.contains(extension)) {
                    iconResource = R.drawable.ic_chart
                } else if (EXT_DOC.contains(extension)) {
                    // DOC types are default
                } else if (EXT_PDF.contains(extension)) {
                    iconResource = R.drawable.ic_pdf
                } else if (EXT_VIDEO.contains(extension)) {
                    iconResource = R.drawable.ic_video
                }
            }
            return iconResource
        }

        /**
         * Method for opening documents from storage.
         * @param context passed to this method used to display the Toast message and also pass it to the
         * next intent to be created.
         */
        fun openDocument(
            context: Context,
            firebaseNode: FirebaseNode
        ) {
            // This toast appears before the asynchronous URL lookup starts, so the user sees it
            // even if the lookup later fails.
            Toast.makeText(context, "Opening file...", Toast.LENGTH_SHORT).show()

            // WebActivity starts only if the URL lookup succeeds; on failure a second toast says
            // so.
            firebaseNode.reference.downloadUrl.addOnSuccessListener { uri ->
                context.startActivity(
                    WebActivity.newIntent(
                        context,
                        firebaseNode.reference.name,
                        uri.toString(),
                        AnalyticsScreen.DOCUMENT_VIEWER,
                        true
                    )
                )
            }.addOnFailureListener {
                Toast.makeText(context, R.string.DownloadFailed, Toast.LENGTH_SHORT).show()
            }.addOnCompleteListener {
                // The complete listener runs after either success or failure, so documentOpened is
                // recorded even when no download URL was obtained.
                val prefsProvider = PrefsProvider(context)
                prefsProvider.documentOpened()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StorageItemView {
        val rootView = LayoutInflater.from(context).inflate(R.layout.item_storage, parent, false)
        return StorageItemView(rootView)
    }

    override fun onBindViewHolder(holder: StorageItemView, position: Int) {
        storageViewModel.dataList?.let { dataList ->
            val list = comparator?.let { // Sort the result
                // A sorted copy is built on each bind, so position indexes the comparator's order,
                // while getItemCount uses the unsorted list, which has the same size.
                dataList.sortedWith(it)
            } ?: dataList
            holder.bindData(list[position])
        }
    }

    override fun getItemCount(): Int {
        return storageViewModel.dataList?.size ?: 0
    }

    inner class StorageItemView(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        private var node: FirebaseNode? = null

        init {
            itemView.setOnClickListener(this)
        }

        fun bindData(node: FirebaseNode) {
            this.node = node
            val name = node.printName
            // Takes the text after the last dot; with no dot, lastIndexOf gives -1 and the whole
            // name is used. For example "Notes.PDF" becomes "pdf", while "readme" stays "readme"
            // and maps to the default icon.
            val extension = name.substring(name.lastIndexOf('.') + 1).lowercase(Locale.getDefault())

            itemView.findViewById<TextView>(R.id.tv_storage_item_name).text = name
            itemView.findViewById<ImageView>(R.id.iv_storage_item_icon).setImageResource(getIconResource(node.isDir, extension))
            StarredAdapter.updateStarredIcon(context, itemView.findViewById(R.id.iv_favorite), node.reference.path)
        }

        override fun onClick(v: View) {
            // Connectivity is checked before anything else, so with no network even folder
            // navigation is blocked.
            if (!context.isConnected()) {
                itemView.showNoInternetSnackbar()
                return
            }

            // node stays null until bindData has run, and a tap before then is ignored.
            node?.let {
                if (it.isDir) {
                    storageViewModel.setCurrentNode(it)
                } else {
                    openDocument(context, it)
                }
            }
        }
    }
}
