/*
 * Lists storage nodes in a RecyclerView and opens them when tapped. The fragment hands a node list
 * to refresh, which replaces the backing list. Each row is then bound with the node's name, an
 * icon chosen from its directory flag and file extension, and its starred state. Tapping a row
 * needs a connection. A directory opens the storage screen with the string "Events" and a
 * shortened path, while a file is reopened through a reference built from a fixed bucket root.
 */
package com.lornelix.sa.ui.events

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lornelix.sa.R
import com.lornelix.sa.data.documents.FirebaseNode
import com.lornelix.sa.ui.starred.StarredAdapter
import com.lornelix.sa.ui.storage.StorageActivity
import com.lornelix.sa.ui.storage.StorageContentAdapter
import com.lornelix.sa.utils.isConnected
import com.lornelix.sa.utils.showNoInternetSnackbar
import com.google.firebase.storage.FirebaseStorage
import java.util.Locale

class EventsAdapter(private val context: Context) : RecyclerView.Adapter<EventsAdapter.EventItemView>() {

    /**
     * Backing list for the rows; only refresh changes it, so it always matches the last list
     * passed in.
     */
    private val items = mutableListOf<FirebaseNode>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventItemView {
        // Rows reuse the storage item layout, whose name, icon and favourite views are looked up
        // in bindData.
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_storage, parent, false)
        return EventItemView(view, this)
    }

    override fun onBindViewHolder(holder: EventItemView, position: Int) {
        val firebaseNode = items[position]
        holder.bindData(firebaseNode)
    }

    override fun getItemCount(): Int = items.size

    fun refresh(list: List<FirebaseNode>) {
        items.clear()
        items.addAll(list)
        // The whole content is swapped at once, so a full change is signalled.
        notifyDataSetChanged()
    }

    inner class EventItemView(itemView: View, val adapter: EventsAdapter) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {

        init {
            // The holder itself handles clicks for the whole row.
            itemView.setOnClickListener(this)
        }

        /**
         * This is null until the first bind, and onClick returns early while it is null; each
         * rebind retargets the click.
         */
        private var firebaseNode: FirebaseNode? = null // current bound node

        fun bindData(firebaseNode: FirebaseNode) {
            this.firebaseNode = firebaseNode

            itemView.findViewById<TextView>(R.id.tv_storage_item_name).text = firebaseNode.printName

            // The extension is the text after the last dot, lowercased: "Report.PDF" gives "pdf",
            // while a name with no dot or only a leading dot, such as ".cfg", gives an empty one.
            val extension = if (firebaseNode.printName.lastIndexOf('.') > 0) {
                firebaseNode.printName.substring(firebaseNode.printName.lastIndexOf('.') + 1).lowercase(
                    Locale.getDefault())
            } else {
                ""
            }

            itemView.findViewById<ImageView>(R.id.iv_storage_item_icon)
                .setImageResource(StorageContentAdapter.getIconResource(firebaseNode.isDir, extension))

            StarredAdapter.updateStarredIcon(context, itemView.findViewById<ImageView>(R.id.iv_favorite), firebaseNode.reference.path)
        }

        override fun onClick(v: View) {
            // Offline taps only show a snackbar and open nothing.
            if (!isConnected(context)) {
                showNoInternetSnackbar(itemView)
                return
            }
            val node = firebaseNode ?: return
            if (node.isDir) {
                context.startActivity(
                    StorageActivity.newIntent(
                        context,
                        "Events",
                        getRelativePath(node.reference.path)
                    )
                )
            } else {
                // Builds a fresh reference from the fixed bucket root plus the node's path, then
                // wraps it in a new node for openDocument.
                val ref = FirebaseStorage.getInstance().getReferenceFromUrl("gs://storage-bucket.example")
                    .child(node.reference.path)
                StorageContentAdapter.openDocument(context, FirebaseNode(ref, node.isDir, null))
            }
        }
    }

    companion object {
        fun getRelativePath(path: String): String {
            // Drops everything through the fourth slash: for "a/b/c/d/e/f.pdf" the slash indexes
            // are 1, 3, 5 and 7, so the result is substring(8), "e/f.pdf".
            val relativePath = path.substring(
                path.indexOf(
                    '/',
                    path.indexOf(
                        '/',
                        path.indexOf('/', path.indexOf('/') + 1) + 1
                    ) + 1
                ) + 1
            )
            return relativePath
        }

    }

}
