/*
 * Shows search results from CamerasSearchViewModel.searchResultList as make and model rows, using
 * the same row layout as the lookup list. onSearch hands the keyword to the view model. Tapping a
 * result opens CameraLookupInfoActivity for that camera. The list is read live on each count and
 * bind, and onSearch does not notify the adapter itself.
 */
package com.lornelix.sa.ui.lookup

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lornelix.sa.R
import com.lornelix.sa.data.cameras.CameraSpec
import com.lornelix.sa.data.cameras.CamerasSearchViewModel

class CamerasSearchAdapter(var context: Context, var camerasSearchViewModel: CamerasSearchViewModel) :
    RecyclerView.Adapter<CamerasSearchAdapter.CameraSearchItemView>() {

    private var keyWord: String? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CameraSearchItemView {
        val view = LayoutInflater.from(context).inflate(R.layout.item_camera_lookup, parent, false)

        return CameraSearchItemView(view)
    }

    override fun getItemCount(): Int {
        // Returns zero while no search result list exists.
        return camerasSearchViewModel.searchResultList?.size ?: 0
    }

    /**
     * This only triggers the search, so whoever observes the results must refresh the adapter.
     */
    fun onSearch(keyWord: String?) {
        this.keyWord = keyWord
        camerasSearchViewModel.performSearch(keyWord)
    }

    override fun onBindViewHolder(holder: CameraSearchItemView, position: Int) {
        // The !! relies on the list being non-null whenever getItemCount reported rows; if the
        // list is cleared to null before a bind, the call throws.
        holder.bind(camerasSearchViewModel.searchResultList!![position])
    }

    inner class CameraSearchItemView(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        /**
         * Rebinding replaces this, so the listener set once in init always acts on the current
         * result.
         */
        private var cam: CameraSpec? = null

        init {
            itemView.setOnClickListener(this)
        }

        fun bind(item: CameraSpec) {
            cam = item
            itemView.findViewById<TextView>(R.id.tv_camera_item_model).let {
                it.text = item.model
            }
            itemView.findViewById<TextView>(R.id.tv_camera_item_brand_name).let {
                it.text = item.make
            }
        }

        override fun onClick(v: View?) {
            // A tap before bind leaves cam null, and the tap is ignored.
            cam?.let {
                context.startActivity(CameraLookupInfoActivity.newIntent(context, it))
            }
        }
    }
}
