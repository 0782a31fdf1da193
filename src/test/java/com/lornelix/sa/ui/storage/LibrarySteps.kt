package com.lornelix.sa.ui.storage

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lornelix.sa.R
import com.lornelix.sa.TestSupport
import com.lornelix.sa.data.documents.FirebaseRepository

/** Steps shared by the library, favourites, events and dashboard tests. */
object LibrarySteps {

    const val URL_EXTRA = "com.lornelix.sa.ui.web.extra.URL"

    /** A fresh repository singleton, filled from the current storage root as the app class does. */
    fun reloadRepository() {
        FirebaseRepository::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        FirebaseRepository.getInstance().getFirebaseDirectories(TestSupport.app)
        TestSupport.idle()
    }

    /** The laid-out rows of a list. */
    fun rows(list: RecyclerView): List<View> {
        TestSupport.idle(100)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    fun name(row: View): CharSequence = row.findViewById<TextView>(R.id.tv_storage_item_name).text

    fun names(list: RecyclerView): List<String> = rows(list).map { name(it).toString() }

    fun row(list: RecyclerView, name: String): View = rows(list).first { name(it).toString() == name }

    /** The text of the snackbar shown in the activity, or null. */
    fun snackbarText(activity: Activity): String? {
        TestSupport.idle(500)
        fun find(v: View): TextView? = when {
            v.id == R.id.snackbar_text && v.isShown -> v as TextView
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        return find(activity.window.decorView)?.text?.toString()
    }
}
