/*
 * Lists cameras from CamerasLookupViewModel.dataList, with rows showing make and model. Tapping a
 * row opens CameraLookupInfoActivity for that camera. The adapter keeps no copy of the list and
 * reads dataList on every count and bind, so later changes appear only after the adapter is
 * notified.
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
import com.lornelix.sa.data.cameras.CamerasLookupViewModel

class CamerasContentAdapter(private val context: Context, private val camerasLookupViewModel: CamerasLookupViewModel) :
    RecyclerView.Adapter<CamerasContentAdapter.CameraLookupItemView>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CameraLookupItemView {
        val view = LayoutInflater.from(context).inflate(R.layout.item_camera_lookup, parent, false)

        return CameraLookupItemView(view)
    }

    override fun getItemCount(): Int {
        // A null list yields zero rows, so onBindViewHolder is not called until data exists.
        return camerasLookupViewModel.dataList?.size ?: 0
    }

    override fun onBindViewHolder(holder: CameraLookupItemView, position: Int) {
        camerasLookupViewModel.dataList?.let {
            holder.bindData(it[position])
        }
    }

    inner class CameraLookupItemView(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        /**
         * This stays null until bindData runs, so a tap on an unbound row does nothing.
         */
        private var camera: CameraSpec? = null

        init {
            itemView.setOnClickListener(this)
        }

        fun bindData(cameraSpec: CameraSpec){
            // A recycled holder gets the new camera here, so its existing click listener always
            // opens the row currently shown.
            camera = cameraSpec

            itemView.findViewById<TextView>(R.id.tv_camera_item_brand_name).text = cameraSpec.make
            itemView.findViewById<TextView>(R.id.tv_camera_item_model).text = cameraSpec.model
        }

        override fun onClick(v: View?) {
            camera?.let {
                context.startActivity(CameraLookupInfoActivity.newIntent(context, it))
            }
        }
    }
}
