/*
 * Holds the starred list the fragment observes and the adapter edits.
 */
package com.lornelix.sa.ui.starred

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class StarredViewModel : ViewModel() {
    val starredItems = MutableLiveData<List<StarredItem>>()
}
