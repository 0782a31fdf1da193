/*
 * Holds a camera list in LiveData for observers. setCameras publishes a fresh copy, so later
 * changes to the caller's list don't reach observers, and it must run on the main thread.
 */
package com.lornelix.sa.data.cameras

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class CamerasLookupViewModel : ViewModel() {
    var context: Context? = null
    val observableListData: MutableLiveData<List<CameraSpec>> = MutableLiveData()
    val dataList: List<CameraSpec>?
        get() = observableListData.value

    fun setCameras(content: List<CameraSpec>) {
        val cameras = mutableListOf<CameraSpec>()
        cameras.addAll(content)
        observableListData.value = cameras
    }
}
