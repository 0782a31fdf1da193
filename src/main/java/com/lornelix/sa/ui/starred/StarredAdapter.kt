/*
 * Shows the starred documents as a list with a name, a type icon and a star toggle on each row.
 * The adapter draws from its own copy of the list, which refresh replaces whenever the fragment's
 * observer receives a new value from the view model. When a star is switched off, the path is
 * dropped from prefs and removeItem posts a shorter list to that same LiveData, so the row goes
 * away on the next refresh. Tapping a row opens a folder in StorageActivity or a file through
 * StorageContentAdapter, but only while the device is connected.
 */
package com.lornelix.sa.ui.starred

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lornelix.sa.R
import com.lornelix.sa.data.documents.FirebaseNode
import com.lornelix.sa.ui.storage.StorageActivity
import com.lornelix.sa.ui.storage.StorageContentAdapter
import com.lornelix.sa.utils.isConnected
import com.lornelix.sa.utils.showNoInternetSnackbar
import com.lornelix.sa.utils.PrefsProvider
import com.google.firebase.storage.FirebaseStorage

class StarredAdapter(private val context: Context, val viewModel: StarredViewModel) : RecyclerView.Adapter<StarredAdapter.StarredItemView>() {

    /**
     * Only refresh changes this list; removeItem edits the view model's value instead.
     */
    private val items = mutableListOf<StarredItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StarredItemView {
        val view = LayoutInflater.from(context).inflate(R.layout.item_storage, parent, false)
        return StarredItemView(view, this)
    }

    override fun onBindViewHolder(holder: StarredItemView, position: Int) {
        holder.bindData(items[position])
    }

    override fun getItemCount(): Int {
        return items.count()
    }

    /**
     * Inner, so it can use the adapter's context; the adapter it is given is what lets the star
     * toggle remove this row.
     */
    inner class StarredItemView(itemView: View, val adapter: StarredAdapter) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        /**
         * Kept for onClick and stays null until bindData runs.
         */
        private var starredItem: StarredItem? = null

        fun bindData(starredItem: StarredItem) {
            this.starredItem = starredItem
            itemView.findViewById<TextView>(R.id.tv_storage_item_name).text = starredItem.printName
            itemView.findViewById<ImageView>(R.id.iv_storage_item_icon)
                    .setImageResource(StorageContentAdapter.getIconResource(starredItem.isDir, starredItem.extension))
            // Passing the adapter means unstarring here also removes the row, not just the icon.
            updateStarredIcon(context, itemView.findViewById(R.id.iv_favorite), starredItem.path, adapter)
        }

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // Checked before both branches, so an offline tap shows the snackbar and opens
            // nothing.
            if (!context.isConnected()) {
                itemView.showNoInternetSnackbar()
                return
            }
            starredItem?.let {
                if (it.isDir) {
                    // Folders open under the title "Favorites", using the path with its first
                    // three slash-separated parts dropped.
                    context.startActivity(StorageActivity.newIntent(context, "Favorites", it.getRelativePath()))
                } else {
                    val storage = FirebaseStorage.getInstance()
                    // Files are found by their full stored path, taken as a child of the bucket
                    // root.
                    StorageContentAdapter.openDocument(context, FirebaseNode(storage.getReferenceFromUrl("gs://your-project-id.appspot.com").child(it.path), it.isDir, null))
                }
            }
        }
    }

    fun removeItem(path: String) {
        // Edits a copy of the LiveData value, and does nothing while it has no value yet.
        val items = viewModel.starredItems.value?.toMutableList() ?: return
        val position = items.indexOfFirst { it.path == path }
        items.removeAt(position)
        // The posted value reaches the observer later, on the main thread, and only then does
        // refresh redraw the list.
        viewModel.starredItems.postValue(items)
    }

    fun refresh(newItems: List<StarredItem>) {
        items.clear()
        items.addAll(newItems)
        // Redraws every row, since no diff is computed.
        notifyDataSetChanged()
    }

    companion object {
        /**
         * If adapter stays null, unstarring only updates prefs and the icon.
         */
        fun updateStarredIcon(context: Context, imageView: ImageView, path: String, adapter: StarredAdapter? = null) {
            imageView.visibility = View.VISIBLE
            val prefsProvider = PrefsProvider(context)
            if (prefsProvider.existsStarredDocument(path)) {
                imageView.setImageResource(R.drawable.ic_star)
            } else {
                imageView.setImageResource(R.drawable.ic_star_outline)
            }
            // Reads prefs again on every tap rather than keeping the state from bind time, so
            // repeated taps keep switching between star and outline.
            imageView.setOnClickListener {
                if (prefsProvider.existsStarredDocument(path)) {
                    prefsProvider.removeStarredDocument(path)
                    imageView.setImageResource(R.drawable.ic_star_outline)
                    adapter?.removeItem(path)
                } else {
                    prefsProvider.addStarredDocument(path)
                    imageView.setImageResource(R.drawable.ic_star)
                }
            }
        }
    }
}
